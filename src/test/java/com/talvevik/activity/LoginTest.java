package com.talvevik.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.talvevik.R;
import com.talvevik.TestBackend;
import com.talvevik.database.SittingTimeDatabase;
import com.talvevik.database.SittingTimeInfoStruct;
import com.talvevik.util.Constant;
import com.talvevik.util.RestApiCall;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import gingerbox.GingerBoxServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric tests of the Login screen. Each test starts a new server and stops it after, so
 * accounts from one test are never seen by the next.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private GingerBoxServer server;
    private Login login;

    @Before
    public void openLogin() {
        server = TestBackend.start(app);
        login = Robolectric.buildActivity(Login.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void logIn(String email, String password) {
        ((EditText) login.findViewById(R.id.editUserName)).setText(email);
        ((EditText) login.findViewById(R.id.editPassword)).setText(password);
        login.findViewById(R.id.buttonLogin).performClick();
    }

    private static String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no dialog was shown or the latest one was dismissed, so waiting for a
        // non-null alert only ends at a dialog still on screen.
        return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void rightPasswordOpensThePreceptorsDashboardAndMarksHimLoggedIn() {
        String appId = TestBackend.register(server, Constant.PREFECT, "Pia", "pia@example.org", "pw-p");

        logIn("pia@example.org", "pw-p");
        // The credentials are checked by the server off the main thread. Reading the started
        // activity before the screen finishes would find none.
        TestBackend.waitFor(login::isFinishing);

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(DashBoardActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(appId, next.getStringExtra("perceptorId"));
        assertEquals(appId, app.getSharedPreferences(RestApiCall.PREFS_NAME, Context.MODE_PRIVATE).getString("iStudId", ""));
        assertTrue(server.loggedIn(appId));
        Activity dashboard = Robolectric.buildActivity(DashBoardActivity.class, next).setup().get();
        // Runs the main-thread work queued while the dashboard was set up, so the drawer rows
        // exist before child 0 is read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView drawer = TestBackend.drawer(dashboard);
        assertEquals("Conduct Meditation", ((TextView) drawer.getChildAt(0).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void emptyFieldsAndAWrongPasswordGetTheirAlerts() {
        TestBackend.register(server, Constant.ABHYSSI, "Asha", "asha@example.org", "pw-a");

        logIn("", "pw-a");
        assertEquals("Please check User Name. ", alert());
        // Dismissing lets alert() return null again, so each check reads the dialog of its own
        // attempt.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        logIn("asha@example.org", "");
        assertEquals("Please Enter Valid Password. ", alert());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        logIn("asha@example.org", "wrong");
        String message = "Please Check the Information you have Inserted OR \nCheck your Internet Connection";
        // Empty fields are refused at once, but a wrong password needs the server's answer, so
        // this one alert is waited for.
        TestBackend.waitFor(() -> message.equals(alert()));
        assertFalse(login.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
        // The empty default means no id was stored for the failed login.
        assertEquals("", app.getSharedPreferences(RestApiCall.PREFS_NAME, Context.MODE_PRIVATE).getString("iStudId", ""));
    }

    @Test
    public void aFailedLoginAsSomeoneElseKeepsThePreviousUsersTables() {
        TestBackend.logIn(app, "ABH-1", "asha@example.org", Constant.ABHYSSI);
        SittingTimeDatabase times = SittingTimeDatabase.getInstance(app);
        // The table starts with exactly one row, so a count of 1 afterwards shows the failed login
        // as someone else left it alone.
        times.deleteDB();
        times.addSittingTimeProfile(new SittingTimeInfoStruct());

        logIn("omar@example.org", "wrong");
        // Any alert marks the end of the failed attempt; counting earlier could run before the
        // screen acts on the answer.
        TestBackend.waitFor(() -> alert() != null);
        assertEquals(1, times.getSittingTimeCount());
    }
}
