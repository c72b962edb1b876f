package com.talvevik;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talvevik.activity.DashBoardActivity;
import com.talvevik.util.Constant;
import com.talvevik.util.RestApiCall;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import gingerbox.GingerBoxServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: the back-end stand-in on a free port, the app's settings pointed at it, accounts made
 * through the server's own registration call, and a user logged in the way the app stores it.
 */
public final class TestBackend {

    private TestBackend() {
    }

    /** Starts the stand-in on a free port and points the app's settings at it. */
    public static GingerBoxServer start(Context context) {
        // the host's media player plays each sound the app's assets hold as a two-second clip
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        GingerBoxServer server = GingerBoxServer.start(0);
        pointAt(context, server);
        return server;
    }

    /** Writes the four server URLs into "MyPrefsFile". */
    public static void pointAt(Context context, GingerBoxServer server) {
        // commit() rather than apply(), so the values are on disk before any screen reads them.
        context.getSharedPreferences(RestApiCall.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString("URL_HEADER", server.url())
                .putString("SRCM_URL", server.url())
                .putString("SIGN_IN_URL", server.url())
                .putString("GATEWAY_URL", server.url())
                .commit();
        Constant.URL_HEADER = server.url();
    }

    /** Makes an account of the given role (Constant.PREFECT, ABHYSSI, SEEKER); returns its app id. */
    public static String register(GingerBoxServer server, int role, String name, String email, String password) {
        JsonObject user = new JsonObject();
        user.addProperty("Name", name);
        user.addProperty("Email", email);
        user.addProperty("Password", password);
        user.addProperty("MobileNo", "9000000000");
        user.addProperty("RoleID", role);
        // Throws if the answer is not a JSON object with an AppID.
        return JsonParser.parseString(post(server, "/api/Account/RegisterUser", user.toString()))
                .getAsJsonObject().get("AppID").getAsString();
    }

    /** Stores a logged-in user as the sign-in screens do: iStudId, EmailId and ROLE_ID in "MyPrefsFile". */
    public static void logIn(Context context, String appId, String email, int role) {
        SharedPreferences.Editor editor = context.getSharedPreferences(RestApiCall.PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString("iStudId", appId);
        editor.putString("EmailId", email);
        editor.putInt("ROLE_ID", role);
        editor.commit();
    }

    /** Makes a preceptor available on the server, as the Conduct Meditation switch does. */
    public static void setAvailable(GingerBoxServer server, String appId) {
        // IsAvailable 1 marks the preceptor as available, which a sitting request needs before it
        // can be taken.
        post(server, "/api/Preceptor/SetPreceptorAvailable", "{\"AppID\":\"" + appId + "\",\"IsAvailable\":1}");
    }

    /** Posts a JSON body to a path of the stand-in and returns the answer's body. */
    public static String post(GingerBoxServer server, String path, String json) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(server.url() + path).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            // For an error status getInputStream throws, so such an answer surfaces as
            // IllegalStateException.
            try (InputStream in = conn.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new IllegalStateException("POST " + path + " failed", e);
        }
    }

    /** Runs the main looper until the condition holds (background work such as an AsyncTask), at most 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        // 200 rounds of 50 ms give the 10 s limit. A condition already true returns without
        // sleeping.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            // Idling after each sleep runs callbacks that background work posted to the main
            // thread, such as onPostExecute.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more after the last idle, since that idle may have made it true.
        if (!condition.getAsBoolean()) {
            throw new AssertionError("still waiting after 10 s");
        }
    }

    /** The dashboard's drawer list, laid out so that each of its items has a view. */
    public static RecyclerView drawer(Activity dashboard) {
        RecyclerView drawer = (RecyclerView) dashboard.findViewById(R.id.drawerList);
        // Without measure and layout the RecyclerView makes no child views. Only items within
        // 600×3000 px get one.
        drawer.measure(0, 0);
        drawer.layout(0, 0, 600, 3000);
        return drawer;
    }

    /** Opens the dashboard of the logged-in user, as Splash does, and taps the drawer item with that title. */
    public static DashBoardActivity openFromDrawer(String title) {
        DashBoardActivity dashboard = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView drawer = drawer(dashboard);
        // Only items that have a view are searched, and the title must match exactly.
        for (int i = 0; i < drawer.getChildCount(); i++) {
            View item = drawer.getChildAt(i);
            if (title.equals(((TextView) item.findViewById(R.id.title)).getText().toString())) {
                item.performClick();
                // Idling lets the work posted by the click run before the dashboard is returned.
                shadowOf(Looper.getMainLooper()).idle();
                return dashboard;
            }
        }
        throw new AssertionError("no drawer item " + title);
    }

    /**
     * Forgets the receivers that earlier tests' screens left registered with the process-wide
     * LocalBroadcastManager (a test's activities are never stopped), as a new app process starts without them.
     */
    public static void freshLocalBroadcasts() {
        try {
            // Clearing the private static singleton makes the next getInstance build a new, empty
            // manager. A renamed field makes this throw.
            java.lang.reflect.Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
