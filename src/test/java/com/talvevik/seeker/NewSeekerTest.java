package com.talvevik.seeker;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.talvevik.R;
import com.talvevik.TestBackend;
import com.talvevik.activity.Steps;
import com.talvevik.database.FeedbackDB;
import com.talvevik.database.FeedbackStruct;
import com.talvevik.gcm.GcmServerIntentService;
import com.talvevik.util.Constant;
import com.talvevik.util.RestApiCall;
import com.talvevik.util.Validation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import gingerbox.GingerBoxServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewSeekerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private GingerBoxServer server;

    /**
     * Each test gets a fresh server, so accounts do not carry over between tests.
     */
    @Before
    public void startServer() {
        server = TestBackend.start(app);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Starts the screen the app just asked for, checking it is the expected one. */
    private <T extends Activity> T next(Class<T> screen) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The screen is built from the same intent the app started, so its extras reach the new
        // screen.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static CharSequence error(Activity screen, int id) {
        return ((EditText) screen.findViewById(id)).getError();
    }

    private void fillSeeker(Activity screen, String email, String password, String confirm) {
        type(screen, R.id.editSeekerName, "Sita Seeker");
        type(screen, R.id.editSeekerEmail, email);
        type(screen, R.id.editSeekerMobile, "9876543210");
        type(screen, R.id.editSeekerCity, "Pune");
        type(screen, R.id.editSeekerPassword, password);
        type(screen, R.id.editSeekerCnfrmPassword, confirm);
        screen.findViewById(R.id.btnSeekerRegister).performClick();
    }

    private void logIn(Activity login, String email, String password) {
        type(login, R.id.email, email);
        type(login, R.id.password, password);
        login.findViewById(R.id.email_sign_in_button).performClick();
    }

    @Test
    public void newSeekerRegistersLogsInAndReachesTheGuidedSteps() throws Exception {
        SharedPreferences settings = app.getSharedPreferences(RestApiCall.PREFS_NAME, Context.MODE_PRIVATE);
        // An earlier user's email and one feedback row are stored first. The last check expects
        // that feedback gone once the new user has logged in.
        settings.edit().putString("EmailId", "earlier@example.com").commit();
        FeedbackStruct earlier = new FeedbackStruct();
        earlier.setRequestId(7);
        earlier.setFeedBack("from the earlier user");
        FeedbackDB.getInstance(app).addRow(earlier);

        Activity main = Robolectric.buildActivity(Abhyasi_MainActivity.class).setup().get();
        main.findViewById(R.id.new_user_btn).performClick();
        next(Seeker_Instructions.class).findViewById(R.id.btnInstructionsNext).performClick();
        next(AppMediaActivity.class).findViewById(R.id.to_reigster_btn).performClick();
        LoginAndRegistaion register = next(LoginAndRegistaion.class);

        fillSeeker(register, "sita@example.com", "om-shanti", "om-shanti");
        // Registration answers off the main thread. The test waits until the next screen is
        // queued, and then the toast is in place.
        TestBackend.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("Registration Success !! Please login.", ShadowToast.getTextOfLatestToast());
        LoginActivity login = next(LoginActivity.class);

        logIn(login, "sita@example.com", "om-shanti");
        TestBackend.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent steps = shadowOf(app).getNextStartedActivity();
        assertEquals(Steps.class.getName(), steps.getComponent().getClassName());
        // The login screen finishes, so going back does not return to it.
        assertTrue(login.isFinishing());

        String appId = settings.getString("iStudId", "");
        assertTrue(appId, appId.startsWith("SKR-"));
        assertEquals(Constant.SEEKER, settings.getInt("ROLE_ID", -1));
        assertEquals("sita@example.com", settings.getString("EmailId", ""));
        // The default of -1 matches, so isFinal is either not written or stored as -1.
        assertEquals(-1, settings.getInt("isFinal", -1));
        // The profile JSON goes to a second preferences file, and it must carry the new app id.
        assertTrue(app.getSharedPreferences("TalvevikSession", Context.MODE_PRIVATE).getString("profile", "")
                .contains("\"AppID\":\"" + appId + "\""));
        // Login queues the push registration. It is run here on the test thread, and the stored
        // flag and server token are checked after it.
        Intent push = shadowOf(app).getNextStartedService();
        assertEquals(GcmServerIntentService.class.getName(), push.getComponent().getClassName());
        assertEquals(Constant.GCM_REGISTRATION, push.getIntExtra(Constant.GCM_SEQUENCE, 0));
        Robolectric.buildIntentService(GcmServerIntentService.class, push).handleIntent();
        assertTrue(settings.getBoolean("structGCM.bGCMPhoneRegisteredOnServer", false));
        // The server must hold the same token that InstanceID gives for the app's sender id.
        assertEquals(InstanceID.getInstance(app).getToken(Constant.SENDER_ID, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null),
                server.gcmId(appId));
        assertEquals(0, FeedbackDB.getInstance(app).getFeedbackCount());
    }

    @Test
    public void registrationChecksEveryFieldAndRefusesAKnownEmail() {
        TestBackend.register(server, Constant.ABHYSSI, "Asha", "asha@example.com", "secret");
        LoginAndRegistaion register = Robolectric.buildActivity(LoginAndRegistaion.class).setup().get();

        // The empty form puts an error on each field, and no request is made.
        register.findViewById(R.id.btnSeekerRegister).performClick();
        assertEquals(Validation.emptyName, error(register, R.id.editSeekerName));
        assertEquals(Validation.incorrectEmail, error(register, R.id.editSeekerEmail));
        assertEquals(Validation.incorrectMobile, error(register, R.id.editSeekerMobile));
        assertEquals(Validation.emptyCity, error(register, R.id.editSeekerCity));
        assertEquals(Validation.emptyPassword, error(register, R.id.editSeekerPassword));

        // The confirm field differs by one letter. The mismatch stops the form before any request,
        // so no screen starts.
        fillSeeker(register, "sita@example.com", "om-shanti", "om-shant");
        assertEquals("Confirm password is not matching with the password",
                error(register, R.id.editSeekerCnfrmPassword));
        assertNull(shadowOf(app).getNextStartedActivity());

        fillSeeker(register, "asha@example.com", "om-shanti", "om-shanti");
        // The known-email answer arrives off the main thread, so the test waits for the toast
        // instead of reading it at once.
        TestBackend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("This mail id is registered already! ", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        register.findViewById(R.id.btnSeekerLogin).performClick();
        next(LoginActivity.class);
    }

    @Test
    public void loginRefusesBadInputAWrongPasswordAndANonSeeker() {
        TestBackend.register(server, Constant.SEEKER, "Sita", "sita@example.com", "om-shanti");
        TestBackend.register(server, Constant.ABHYSSI, "Asha", "asha@example.com", "secret");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // Both errors come from local checks, without a call to the server.
        logIn(login, "sita@example", "");
        assertEquals(Validation.incorrectEmail, error(login, R.id.email));
        assertEquals(Validation.emptyPassword, error(login, R.id.password));

        // A wrong password gives only a toast. No screen starts and nothing is stored.
        logIn(login, "sita@example.com", "wrong");
        TestBackend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Invalid email or password,\n\r please try again!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        // A valid account that is not a seeker is turned back with a dialog, and no app id is
        // stored.
        logIn(login, "asha@example.com", "secret");
        TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Invalid Login", ((TextView) alert.findViewById(R.id.alertTitle)).getText().toString());
        assertEquals("If you are Abhyasi / Trainer, please login with \"Already a practitioner of Heartfulness Meditation?\"",
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        assertEquals("", app.getSharedPreferences(RestApiCall.PREFS_NAME, Context.MODE_PRIVATE).getString("iStudId", ""));
        // The positive button leads back to the main screen once the looper has run.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        next(Abhyasi_MainActivity.class);
    }
}
