package com.talvevik.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.talvevik.Helpers.SessionManager;
import com.talvevik.R;
import com.talvevik.TestBackend;
import com.talvevik.model.FinalSittingModel;
import com.talvevik.model.PreceptorRequest;
import com.talvevik.model.PrefectAvailableModel;
import com.talvevik.model.RequestSittingModel;
import com.talvevik.seeker.LoginActivity;
import com.talvevik.util.Constant;
import com.talvevik.util.RestApiCall;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import gingerbox.GingerBoxServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AbhyasiRegistrationTest {

    private final App app = (App) RuntimeEnvironment.getApplication();
    private GingerBoxServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /** A preceptor gives the seeker a sitting and marks it as the seeker's final introductory one. */
    private void completeIntroduction(String seeker) {
        RestApiCall api = new RestApiCall(app);
        // The preceptor is made available, the seeker requests an individual sitting, the
        // preceptor takes it, and the request is marked final.
        String preceptor = TestBackend.register(server, Constant.PREFECT, "Pia", "pia@example.com", "pw-p");
        PrefectAvailableModel available = new PrefectAvailableModel();
        available.setPreceptorAppId(preceptor);
        available.setIsAvailable(1);
        assertEquals("1", api.setPrefectAvailable(app, available));
        RequestSittingModel request = new RequestSittingModel();
        request.setAbhyashiAppId(seeker);
        request.setSittingType("Individual");
        request.setNoOfAbhyashi("1");
        // Commas are removed from the answer to leave the bare request id.
        String requestId = api.requestForSitting(app, request).replace(",", "");
        PreceptorRequest take = new PreceptorRequest();
        take.setAppID(preceptor);
        take.setNoOfMembers(1);
        take.setIsAbhyashi(0);
        // Exactly one waiting request must be taken, the seeker's.
        assertEquals(1, api.preceptorRequest(app, take).size());
        FinalSittingModel last = new FinalSittingModel();
        last.setRequestId(requestId);
        last.setIsFinal(1);
        assertEquals("1", api.updateSeekerSittings(app, Collections.singletonList(last)));
    }

    @Test
    public void seekerWithACompleteIntroductionRegistersAsAbhyasi() {
        server = TestBackend.start(app);
        String seeker = TestBackend.register(server, Constant.SEEKER, "Sita", "sita@example.com", "om-shanti");
        completeIntroduction(seeker);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText("sita@example.com");
        ((EditText) login.findViewById(R.id.password)).setText("om-shanti");
        login.findViewById(R.id.email_sign_in_button).performClick();
        // Sign-in runs in the background, so the test waits until it starts a screen.
        TestBackend.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(Steps.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        SharedPreferences settings = app.getSharedPreferences(RestApiCall.PREFS_NAME, Context.MODE_PRIVATE);
        // Sign-in stores the final flag the server holds for this seeker.
        assertEquals(1, settings.getInt("isFinal", -1));

        Robolectric.buildActivity(DashBoardActivity.class, new Intent(app, DashBoardActivity.class)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog offer = null;
        // The last AlertDialog shown is taken. With none shown, offer stays null and the next line
        // fails.
        for (Object dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog) {
                offer = (AlertDialog) dialog;
            }
        }
        assertEquals("Register on Heartfulness", ((TextView) offer.findViewById(R.id.alertTitle)).getText().toString());
        // Clearing what was started so far makes the next started activity the one the positive
        // button opens.
        shadowOf(app).clearNextStartedActivities();
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AbhyasiRegistration.class.getName(), intent.getComponent().getClassName());

        Activity registration = Robolectric.buildActivity(AbhyasiRegistration.class, intent).setup().get();
        // The registration form is prefilled with the signed-in email.
        assertEquals("sita@example.com", ((EditText) registration.findViewById(R.id.regEmail)).getText().toString());
        ((EditText) registration.findViewById(R.id.regName)).setText("Sita Devi");
        ((EditText) registration.findViewById(R.id.regMobile)).setText("9876543210");
        ((EditText) registration.findViewById(R.id.regCity)).setText("Pune");
        // The seeker is not registered before submitting, so the check after the submit shows the
        // submit made the change.
        assertFalse(new SessionManager(app).isAbhyasiRegistered(seeker));
        registration.findViewById(R.id.regSubmit).performClick();
        TestBackend.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);

        // Registration replaces iStudId with the new abhyasi id.
        String abhyasi = settings.getString("iStudId", "");
        assertTrue(abhyasi, abhyasi.startsWith("ABH-"));
        assertEquals("You are now registered as Abhyasi. Your id is " + abhyasi, ShadowToast.getTextOfLatestToast());
        assertEquals(Constant.ABHYSSI, settings.getInt("ROLE_ID", -1));
        // The profile saved in the session prefs holds the name typed into the form.
        assertTrue(app.getSharedPreferences("TalvevikSession", Context.MODE_PRIVATE).getString("profile", "")
                .contains("\"Name\":\"Sita Devi\""));
        assertTrue(new SessionManager(app).isAbhyasiRegistered(seeker));
        // After registering, the app goes on to the dashboard.
        assertEquals(DashBoardActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
