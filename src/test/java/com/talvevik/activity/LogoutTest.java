package com.talvevik.activity;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import com.talvevik.Helpers.SessionManager;
import com.talvevik.R;
import com.talvevik.TestBackend;
import com.talvevik.seeker.Abhyasi_MainActivity;
import com.talvevik.util.Constant;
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

import java.net.HttpURLConnection;
import java.net.URL;

import gingerbox.GingerBoxServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric tests of logging out from an abhyasi's dashboard. The server is new for each test
 * and stopped after it.
 */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private GingerBoxServer server;
    private String appId;
    private DashBoardActivity dashboard;

    @Before
    public void logInAnAbhyasi() {
        server = TestBackend.start(app);
        appId = TestBackend.register(server, Constant.ABHYSSI, "Asha", "asha@example.org", "pw-a");
        TestBackend.logIn(app, appId, "asha@example.org", Constant.ABHYSSI);
        // A stored profile that a completed logout must clear, as checked at the end of the first
        // test.
        new SessionManager(app).putProfile("{\"Email\":\"asha@example.org\"}");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Opens the dashboard, picks Logout (the abhyasi's eighth drawer item) and answers Yes. */
    private void logoutFromTheDrawer() {
        dashboard = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
        // Binds the drawer rows, which are queued on the main looper, before child 7 is read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView drawer = TestBackend.drawer(dashboard);
        // The label is checked before clicking, so a reordered drawer fails here instead of
        // clicking another item.
        assertEquals("Logout", ((TextView) drawer.getChildAt(7).findViewById(R.id.title)).getText().toString());
        drawer.getChildAt(7).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private String session() {
        return app.getSharedPreferences(RestApiCall.PREFS_NAME, Context.MODE_PRIVATE).getString("iStudId", "");
    }

    @Test
    public void yesSignsOutClearsTheSessionAndShowsTheFirstScreen() throws Exception {
        logoutFromTheDrawer();
        // Logout first asks the server. The dialog with the web view appears only after that
        // answer.
        TestBackend.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.webv) != null);

        WebView web = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.webv);
        String page = shadowOf(web).getLastLoadedUrl();
        assertTrue(page, page.startsWith(server.url() + "/accounts/logout/?"));
        // Spaces in the loaded URL are encoded. A raw space would split the HTTP request line.
        HttpURLConnection browser = (HttpURLConnection) new URL(page.replace(" ", "%20")).openConnection();
        // Redirects are not followed, so the 302 and its Location header can be read.
        browser.setInstanceFollowRedirects(false);
        assertEquals(302, browser.getResponseCode());
        String redirect = browser.getHeaderField("Location");
        assertTrue(redirect, redirect.startsWith("http://localhost"));
        // Robolectric's WebView loads nothing, so the redirect's finish is reported to the
        // screen's client by hand. That is the point where the screen reacts.
        shadowOf(web).getWebViewClient().onPageFinished(web, redirect);

        assertTrue(dashboard.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(Abhyasi_MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("", session());
        assertEquals("", app.getSharedPreferences("TalvevikSession", Context.MODE_PRIVATE).getString("profile", ""));
    }

    @Test
    public void aPendingRequestKeepsTheUserIn() {
        String preceptor = TestBackend.register(server, Constant.PREFECT, "Pia", "pia@example.org", "pw-p");
        TestBackend.setAvailable(server, preceptor);
        String answer = TestBackend.post(server, "/api/Sitting/RequestForSitting",
                "{\"AppID\":\"" + appId + "\",\"SittingType\":\"Individual\",\"NoOfAbhyashi\":\"1\"}");
        // The server answers with a quoted request id followed by a comma, e.g. "12,".
        assertTrue(answer, answer.matches("\"[1-9][0-9]*,\""));

        logoutFromTheDrawer();
        // The pending request is found through the server, so the refusal toast arrives later.
        TestBackend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().contains("You can not logout"));

        assertEquals("You just requested for Meditation,\nYou can not logout!", ShadowToast.getTextOfLatestToast());
        assertFalse(dashboard.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
        // The stored id is unchanged, so the user stays logged in.
        assertEquals(appId, session());
    }
}
