package com.talvevik.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.RadioButton;

import com.google.gson.JsonParser;
import com.talvevik.R;
import com.talvevik.TestBackend;
import com.talvevik.database.AbhyasiRegistrationDatabase;
import com.talvevik.util.Constant;
import com.talvevik.util.RestApiCall;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import gingerbox.GingerBoxServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric tests of registration, reached the way a user reaches it, from the Login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private GingerBoxServer server;
    private Register register;

    /** Opens Register through the Login screen's "New user? Register" link. */
    @Before
    public void openRegister() {
        server = TestBackend.start(app);
        Activity login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.register).performClick();
        // The link starts Register through an intent. The screen is built from that same intent.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(Register.class.getName(), next.getComponent().getClassName());
        register = Robolectric.buildActivity(Register.class, next).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void type(int field, String text) {
        ((EditText) register.findViewById(field)).setText(text);
    }

    /** Presses Submit and returns the toast it shows. */
    private String submit() {
        // Reset first so a click that shows no toast returns null instead of an older toast.
        ShadowToast.reset();
        register.findViewById(R.id.buttonSubmit).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Fills the form as the user does, reading the captcha's answer off the image (the screen's own value). */
    private void fill(String email, int type) {
        type(R.id.editAbhId, "HF-1234");
        type(R.id.editName, "Meera");
        type(R.id.editMailId, email);
        type(R.id.editPhoneNumber, "9876543210");
        type(R.id.editPassword, "pw-m");
        type(R.id.editCnfrmPassword, "pw-m");
        ((RadioButton) register.findViewById(type)).setChecked(true);
        // The captcha answer is read from the screen's own field, so it always matches.
        type(R.id.editCaptcha, String.valueOf(register.captchaValue));
    }

    @Test
    public void newAccountIsStoredAndRegisteredOnTheServer() {
        fill("meera@example.org", R.id.radioAbyashi);
        register.findViewById(R.id.buttonSubmit).performClick();
        TestBackend.waitFor(register::isFinishing);
        assertEquals("Registration Success !! ", ShadowToast.getTextOfLatestToast());

        // The cursor is closed by try-with-resources.
        try (Cursor row = new AbhyasiRegistrationDatabase(app).getReadableDatabase()
                .rawQuery("SELECT Name, Email, MobileNo, Password FROM RegistrationAbhyasiTable", null)) {
            assertEquals(1, row.getCount());
            row.moveToFirst();
            assertEquals("Meera|meera@example.org|9876543210|pw-m",
                    row.getString(0) + "|" + row.getString(1) + "|" + row.getString(2) + "|" + row.getString(3));
        }
        // Logging in with the new credentials proves the server holds the account. Abhyasi ids
        // start with "ABH-".
        String appId = JsonParser.parseString(TestBackend.post(server, "/api/Account/UserAuthentication",
                "{\"EmailID\":\"meera@example.org\",\"Password\":\"pw-m\"}")).getAsJsonObject().get("AppID").getAsString();
        assertTrue(appId, appId.startsWith("ABH-"));
        // Registering also stores the new id as the session.
        assertEquals(appId, app.getSharedPreferences(RestApiCall.PREFS_NAME, Context.MODE_PRIVATE).getString("iStudId", ""));
    }

    @Test
    public void eachCheckInItsOrderThenAnEmailRegisteredAlready() {
        // The email already exists on the server, so the final submit reaches the duplicate check.
        TestBackend.register(server, Constant.PREFECT, "Meera", "meera@example.org", "old");

        // Fields are filled one at a time, so each toast shows the next check in order.
        assertEquals("Please Enter an ID", submit());
        type(R.id.editAbhId, "HF-1234");
        assertEquals("Please Enter Name", submit());
        type(R.id.editName, "Meera");
        type(R.id.editMailId, "meera-at-example.org");
        assertEquals("Please Enter a valid Mailid", submit());
        type(R.id.editMailId, "meera@example.org");
        // Five digits are refused. The ten-digit number below passes.
        type(R.id.editPhoneNumber, "98765");
        assertEquals("Please Enter Valid phone no", submit());
        type(R.id.editPhoneNumber, "9876543210");
        assertEquals("Please Enter password", submit());
        type(R.id.editPassword, "pw-m");
        assertEquals("Please Enter Confirm password", submit());
        type(R.id.editCnfrmPassword, "pw-x");
        assertEquals("Confirm password is not matching with the password", submit());
        type(R.id.editCnfrmPassword, "pw-m");
        assertEquals("Please Select your registration type", submit());
        ((RadioButton) register.findViewById(R.id.radioPreceptor)).setChecked(true);
        // The captcha is refused when empty, off by one and not a number.
        assertEquals("Please Enter appropriate Captcha", submit());
        type(R.id.editCaptcha, String.valueOf(register.captchaValue + 1));
        assertEquals("Please Enter appropriate Captcha", submit());
        type(R.id.editCaptcha, "-");
        assertEquals("Please Enter appropriate Captcha", submit());

        // Refills every field with valid values and the right captcha.
        fill("meera@example.org", R.id.radioPreceptor);
        submit();
        // Only the server knows the email is taken, so this toast comes later and the screen stays
        // open.
        TestBackend.waitFor(() -> "This mail id is registered already! ".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(register.isFinishing());
    }
}
