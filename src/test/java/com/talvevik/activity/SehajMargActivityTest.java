package com.talvevik.activity;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import com.talvevik.Helpers.HelpInfo;
import com.talvevik.R;
import com.talvevik.TestBackend;
import com.talvevik.database.SittingRequestDatabase;
import com.talvevik.database.SittingRequestInfoStruct;
import com.talvevik.gcm.GcmServerIntentService;
import com.talvevik.seeker.Abhyasi_MainActivity;
import com.talvevik.util.Constant;
import com.talvevik.util.GetAccessToken;
import com.talvevik.util.RestApiCall;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import gingerbox.GingerBoxServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SehajMargActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private GingerBoxServer server;

    @Before
    public void startServer() {
        server = TestBackend.start(app);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The first screen's "already a user" button opens the sign-in screen. */
    private SehajMargActivity openSignIn() {
        Activity first = Robolectric.buildActivity(Abhyasi_MainActivity.class).setup().get();
        first.findViewById(R.id.already_user_btn).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SehajMargActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(SehajMargActivity.class, next).setup().get();
    }

    private static WebView click(Activity screen, int button) {
        screen.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Each tap shows a new dialog; the WebView is taken from the latest one.
        return (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.webv);
    }

    /** Plays the browser on the page the WebView was given: GET the form, POST it; returns the redirect. */
    private static String signInOnPage(String page, String email, String password) throws Exception {
        Uri uri = Uri.parse(page);
        // The sign-in form must send back the state, redirect_uri and client_id that the authorize
        // URL carried in its query.
        return submit(page, "name=\"password\"", "email=" + enc(email) + "&password=" + enc(password)
                + "&state=" + enc(uri.getQueryParameter("state"))
                + "&redirect_uri=" + enc(uri.getQueryParameter("redirect_uri"))
                + "&client_id=" + enc(uri.getQueryParameter("client_id")));
    }

    /** GETs the page and checks it holds the field, then POSTs the form to it; returns the redirect. */
    private static String submit(String page, String field, String form) throws Exception {
        HttpURLConnection get = (HttpURLConnection) new URL(page).openConnection();
        // The GET checks the page holds the expected form field, so a wrong URL fails here rather
        // than at the POST.
        try (InputStream in = get.getInputStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains(field));
        }
        HttpURLConnection post = (HttpURLConnection) new URL(page).openConnection();
        // Redirects are not followed. The 302's Location is the URL the WebViewClient must see,
        // and following it would leave the server's pages.
        post.setInstanceFollowRedirects(false);
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = post.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(302, post.getResponseCode());
        return post.getHeaderField("Location");
    }

    private static String enc(String value) throws Exception {
        return URLEncoder.encode(value, "UTF-8");
    }

    @Test
    public void preceptorSignsInThroughTheWebViewAndGetsHisDashboard() throws Exception {
        String appId = TestBackend.register(server, Constant.PREFECT, "Pia", "pia@example.org", "pw-p");
        TestBackend.setAvailable(server, appId);
        SittingRequestDatabase requests = SittingRequestDatabase.getInstance(app);
        SittingRequestInfoStruct old = new SittingRequestInfoStruct();
        // A leftover sitting request in the local database; signing in must clear it, as the count
        // of 0 below checks.
        old.setSitting_date("09-Dec-2026 10:00 AM");
        requests.addSittingRequestProfile(old);

        SehajMargActivity screen = openSignIn();
        WebView web = click(screen, R.id.buttonLogin);
        String page = shadowOf(web).getLastLoadedUrl();
        // The authorize URL must carry GetAccessToken.random_state_string as its state. The
        // redirects below reuse the same state.
        assertTrue(page, page.startsWith(server.url() + "/o/authorize/?state=" + GetAccessToken.random_state_string + "&"));
        String redirect = signInOnPage(page, "pia@example.org", "pw-p");
        // Robolectric's WebView loads no pages, so the test hands the redirect to onPageFinished
        // as the WebView would.
        shadowOf(web).getWebViewClient().onPageFinished(web, redirect);
        // Sign-in finishes on a background call, so the test polls until the screen closes.
        TestBackend.waitFor(screen::isFinishing);

        SharedPreferences settings = app.getSharedPreferences(RestApiCall.PREFS_NAME, Context.MODE_PRIVATE);
        assertEquals(appId, settings.getString("iStudId", ""));
        assertEquals(Constant.PREFECT, settings.getInt("ROLE_ID", 0));
        assertEquals(1, settings.getInt("available", 0));
        assertTrue(app.getSharedPreferences("TalvevikSession", Context.MODE_PRIVATE).getString("profile", "").contains("pia@example.org"));
        assertEquals(0, requests.getSittingRequestCount());
        boolean pushRegistration = false;
        // Any started service counts: at least one must be GcmServerIntentService asked for push
        // registration.
        for (Intent service : shadowOf(app).getAllStartedServices()) {
            pushRegistration |= service.getComponent().getClassName().equals(GcmServerIntentService.class.getName())
                    && service.getIntExtra(Constant.GCM_SEQUENCE, 0) == Constant.GCM_REGISTRATION;
        }
        assertTrue(pushRegistration);

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(DashBoardActivity.class.getName(), next.getComponent().getClassName());
        Activity dashboard = Robolectric.buildActivity(DashBoardActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView drawer = TestBackend.drawer(dashboard);
        // The logged-in preceptor's drawer has 9 items, and the first is "Conduct Meditation".
        assertEquals(9, drawer.getAdapter().getItemCount());
        assertEquals("Conduct Meditation", ((TextView) drawer.getChildAt(0).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void deniedAndCodelessRedirectsGetTheirMessages() {
        SehajMargActivity screen = openSignIn();
        WebView web = click(screen, R.id.buttonLogin);
        Dialog auth = ShadowDialog.getLatestDialog();
        shadowOf(web).getWebViewClient().onPageFinished(web,
                "http://localhost/?error=access_denied&state=" + GetAccessToken.random_state_string);
        assertEquals("Error Occured", ShadowToast.getTextOfLatestToast());
        assertFalse(auth.isShowing());

        web = click(screen, R.id.buttonLogin);
        // A redirect with the right state but no code is treated as wrong credentials. The screen
        // stays open and starts nothing.
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://localhost/?state=" + GetAccessToken.random_state_string);
        assertEquals("The e-mail address and/or password you specified are not correct",
                ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void helpShowsTheHelpTextAndRegisterSignsUpOnTheSignUpPageThenSignsIn() throws Exception {
        SehajMargActivity screen = openSignIn();
        screen.findViewById(R.id.buttonHelp).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView help = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_dialog_help);
        assertEquals(new HelpInfo(app).getString().toString(), help.getText().toString());
        assertTrue(help.isShown());

        WebView web = click(screen, R.id.buttonRegister);
        String page = shadowOf(web).getLastLoadedUrl();
        // The sign-up URL carries the authorize path as its URL-encoded next parameter, where %3F
        // is "?" and %26 is "&".
        assertTrue(page, page.startsWith(server.url() + "/accounts/signup/?next=/o/authorize/%3Fstate%3D"
                + GetAccessToken.random_state_string + "%26client_id%3D" + GetAccessToken.CLIENT_ID));
        String signIn = submit(page, "name=\"role\"", "name=Nina&email=nina%40example.org&mobile=9000000001"
                + "&password=pw-n&role=3&next=" + enc(Uri.parse(page).getQueryParameter("next")));
        // The sign-up redirect is a path on the server, so the server URL is put in front of it.
        String redirect = signInOnPage(server.url() + signIn, "nina@example.org", "pw-n");
        shadowOf(web).getWebViewClient().onPageFinished(web, redirect);
        TestBackend.waitFor(screen::isFinishing);
        assertEquals(DashBoardActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        SharedPreferences settings = app.getSharedPreferences(RestApiCall.PREFS_NAME, Context.MODE_PRIVATE);
        assertEquals(Constant.ABHYSSI, settings.getInt("ROLE_ID", 0));
        assertTrue(app.getSharedPreferences("TalvevikSession", Context.MODE_PRIVATE).getString("profile", "").contains("nina@example.org"));
    }
}
