package com.talvevik.activity;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.talvevik.Helpers.GetReadyDialog;
import com.talvevik.R;
import com.talvevik.TestBackend;
import com.talvevik.database.AbhyasiDatabase;
import com.talvevik.database.FeedbackStruct;
import com.talvevik.database.SittingRequestInfoStruct;
import com.talvevik.gcm.GcmServerIntentService;
import com.talvevik.model.FinalSittingModel;
import com.talvevik.model.PreceptorRequest;
import com.talvevik.model.PrefectResponceModel;
import com.talvevik.reciever.OneMinuteTimerReceiver;
import com.talvevik.reciever.SittingStopAlarmReceiver;
import com.talvevik.service.ImageIntentService;
import com.talvevik.service.SyncWithServer;
import com.talvevik.util.CallHelper;
import com.talvevik.util.Constant;
import com.talvevik.util.RestApiCall;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.locks.LockSupport;

import gingerbox.GingerBoxServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A meditation sitting seen from the requester's phone: the request from "Seek Meditation", the preceptor
 * taking and ending it through the preceptor's own calls, and the server's messages reaching the phone
 * without the push service.
 */
@RunWith(RobolectricTestRunner.class)
public class SittingTest {

    private static final String WAITING = "Waiting for Trainer to start the meditation session";

    private final App app = (App) RuntimeEnvironment.getApplication();
    private final SharedPreferences settings = app.getSharedPreferences(RestApiCall.PREFS_NAME, Context.MODE_PRIVATE);
    private GingerBoxServer server;
    private ActivityController<DashBoardActivity> dashboard;
    private String preceptor;
    private int sitting;
    private String requester;

    /**
     * A fresh phone: the support library's LocalBroadcastManager would otherwise keep handing its receivers the
     * application of the test that first used it, and a sync thread left by a dashboard of another test would
     * keep polling (and pointing Constant.URL_HEADER at that test's server).
     */
    @Before
    public void freshPhone() throws Exception {
        // The instance field is static, so clearing it reaches every later test in the same
        // process.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        endSyncThreads();
    }

    @After
    public void tearDown() throws InterruptedException {
        // Null when the test ended before any dashboard opened.
        if (dashboard != null) {
            dashboard.pause().stop().destroy();
        }
        endSyncThreads();
        // The static timers are stopped so none of them fires into the next test.
        DashBoardActivity.stoptimer(app);
        DashBoardActivity.stopflasher(app);
        // Every test has already started the server through accounts.
        server.stop();
    }

    /** The dashboard closed: SyncWithServer's thread ends now rather than after its 5 s sleep. */
    private static void endSyncThreads() throws InterruptedException {
        // Only threads named "SyncWithServer" are touched.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("SyncWithServer".equals(thread.getName())) {
                // Interrupting cuts the 5 s sleep short.
                thread.interrupt();
                // The join is bounded to 10 s, so a thread that ignores the interrupt cannot hang
                // the run.
                thread.join(10000);
            }
        }
    }

    @Test
    public void sittingRequestedTakenStartedEndedThenFeedback() throws Exception {
        String abhyasi = accounts(Constant.ABHYSSI, "Abe Abhyasi", "abe@example.org");
        TestBackend.setAvailable(server, preceptor);
        DashBoardActivity screen = openDashboard(Constant.ABHYSSI, abhyasi, "abe@example.org");
        assertEquals("No. of available Trainers : 1", text(screen, R.id.tvPrefectAvailability));

        requestNow(screen, true, false);
        // With the checkbox unmarked, the request is refused and the page stays on Seek
        // Meditation.
        assertEquals("Please mark the checkbox.", ShadowToast.getTextOfLatestToast());
        assertEquals("Seek Meditation", screen.getSupportActionBar().getTitle());

        requestNow(screen, true, true);
        assertEquals("Request sent.", ShadowToast.getTextOfLatestToast());
        assertEquals("Ongoing Meditation", screen.getSupportActionBar().getTitle());
        assertEquals(WAITING, text(screen, R.id.textViewTimefragment));

        screen.onBackPressed();
        idle();
        // Back from Ongoing Meditation, the dashboard shows the pending request. Its waiting text
        // comes from a background call.
        final TextView waiting = (TextView) screen.findViewById(R.id.tvWaitingMsg);
        assertTrue(screen.findViewById(R.id.pbRequestProgress).isShown());
        TestBackend.waitFor(() -> WAITING.contentEquals(waiting.getText()));

        RestApiCall api = new RestApiCall(app);
        // The preceptor takes one abhyasi request through the same calls its own phone makes. The
        // first one taken must be this requester's.
        List<SittingRequestInfoStruct> taken = api.preceptorRequest(app, take(preceptor, 1));
        assertEquals(abhyasi, taken.get(0).getAbhyasi_id());
        int requestId = taken.get(0).getReqId();

        Intent sync = nextStartedService(SyncWithServer.class);
        // Robolectric only records startService, so the sync service is built and started here.
        Robolectric.buildService(SyncWithServer.class, sync).create().startCommand(0, 1);
        awaitMessage("sittings status", 0, "Meditation Started by Pia Prefect");
        assertEquals("Request Accepted", waiting.getText().toString());
        assertEquals("Ongoing Meditation", screen.getSupportActionBar().getTitle());
        assertEquals("Meditation is going on!", text(screen, R.id.textViewTimefragment));
        Dialog getReady = ShadowDialog.getLatestDialog();
        assertTrue(getReady instanceof GetReadyDialog && getReady.isShowing());

        Intent photo = nextStartedService(ImageIntentService.class);
        assertEquals("" + requestId, photo.getStringExtra("requestId"));
        Robolectric.buildIntentService(ImageIntentService.class, photo).create().startCommand(0, 2);
        TestBackend.waitFor(() -> settings.getString("prefectImagePath", null) != null);
        assertTrue(new File(settings.getString("prefectImagePath", null)).length() > 0);
        assertEquals("Meditation Going on", text(screen, R.id.textViewTimefragment));

        // Eighteen seconds on the looper pass the delay before muting and scheduling the stop
        // alarm.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(18));
        assertEquals(AudioManager.RINGER_MODE_SILENT, CallHelper.getAudioManager(app).getRingerMode());
        ShadowAlarmManager.ScheduledAlarm stop = shadowOf((AlarmManager) screen.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        assertEquals(SittingStopAlarmReceiver.class.getName(),
                shadowOf(stop.operation).getSavedIntent().getComponent().getClassName());
        final TextView time = (TextView) screen.findViewById(R.id.time);
        // The sitting timer must have moved off 00:00.
        TestBackend.waitFor(() -> !"00:00".contentEquals(time.getText()));
        assertTrue(screen.findViewById(R.id.donut_progress).isShown());

        // Ending returns the ids of the sittings it stopped, here only this one.
        assertEquals(Collections.singletonList(requestId), api.PreceptorResponse(app, end(requestId)));
        awaitMessage("sittings status", 1, "Meditation Stopped Pia Prefect");
        assertEquals("That's All", text(screen, R.id.textViewTimefragment));
        assertEquals(AudioManager.RINGER_MODE_NORMAL, CallHelper.getAudioManager(app).getRingerMode());

        Dialog feedback = ShadowDialog.getLatestDialog();
        assertTrue(feedback.isShowing());
        feedback.findViewById(R.id.feedback_submit).performClick();
        // Empty feedback is refused with a toast, and the dialog stays open.
        assertEquals("Please enter a Feedback", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.feedback_dialog_edit)).setText("Felt calm and light");
        feedback.findViewById(R.id.feedback_submit).performClick();
        // Feedback goes to the server on a background call; "Success!" marks its answer.
        TestBackend.waitFor(() -> "Success!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(feedback.isShowing());
        List<FeedbackStruct> held = api.GetFeedbackByAbhyashi(app, abhyasi);
        assertEquals(1, held.size());
        assertEquals("Felt calm and light", held.get(0).getFeedBack());
        assertEquals(requestId, held.get(0).getRequestId());
    }

    @Test
    public void dashboardLeftWithBackAndOpenedAgainTakesTheStartOnce() throws Exception {
        String abhyasi = accounts(Constant.ABHYSSI, "Abe Abhyasi", "abe@example.org");
        TestBackend.setAvailable(server, preceptor);
        DashBoardActivity screen = openDashboard(Constant.ABHYSSI, abhyasi, "abe@example.org");
        requestNow(screen, true, true);
        assertEquals("Request sent.", ShadowToast.getTextOfLatestToast());
        screen.onBackPressed();
        idle();
        // The second back may only come once the dashboard's calls to the server have answered.
        awaitAnswers();
        // Back again finishes the dashboard, which is then destroyed and opened anew over the same
        // waiting request.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        dashboard.pause().stop().destroy();
        screen = openDashboard(Constant.ABHYSSI, abhyasi, "abe@example.org");
        dashboard.pause().stop().restart().resume();

        RestApiCall api = new RestApiCall(app);
        int requestId = api.preceptorRequest(app, take(preceptor, 1)).get(0).getReqId();
        Robolectric.buildService(SyncWithServer.class, nextStartedService(SyncWithServer.class)).create().startCommand(0, 1);
        awaitMessage("sittings status", 0, "Meditation Started by Pia Prefect");
        assertEquals("Ongoing Meditation", screen.getSupportActionBar().getTitle());
        // Muting comes between 16 and 18 s after the start message. The ringer is still normal at
        // 16 s and silent by 18 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertEquals(AudioManager.RINGER_MODE_NORMAL, CallHelper.getAudioManager(app).getRingerMode());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(AudioManager.RINGER_MODE_SILENT, CallHelper.getAudioManager(app).getRingerMode());
        assertEquals(Collections.singletonList(requestId), api.PreceptorResponse(app, end(requestId)));
        awaitMessage("sittings status", 1, "Meditation Stopped Pia Prefect");
        assertEquals(AudioManager.RINGER_MODE_NORMAL, CallHelper.getAudioManager(app).getRingerMode());
        int getReady = 0;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            getReady += shown instanceof GetReadyDialog ? 1 : 0;
        }
        // The dashboard was destroyed, reopened, then stopped and restarted. The start message
        // must still show exactly one get-ready dialog.
        assertEquals(1, getReady);
    }

    @Test
    public void seekMeditationLeftWhileTheTrainersLoad() throws Exception {
        TestBackend.logIn(app, accounts(Constant.ABHYSSI, "Abe Abhyasi", "abe@example.org"), "abe@example.org",
                Constant.ABHYSSI);
        CompletableFuture<Void> slowServer = new CompletableFuture<>();
        // A task that waits on an incomplete future blocks AsyncTask's serial executor. The
        // screen's calls to the server then queue behind it until the user has already left Seek
        // Meditation.
        AsyncTask.SERIAL_EXECUTOR.execute(slowServer::join);
        dashboard = Robolectric.buildActivity(DashBoardActivity.class).setup();
        // Drawer item 6 opens Help, as the title check below shows.
        TestBackend.drawer(dashboard.get()).getChildAt(6).performClick();
        dashboard.get().getSupportFragmentManager().executePendingTransactions();
        // Releasing the executor lets the queued answers arrive after the page has changed. The
        // title must stay "Help".
        slowServer.complete(null);
        awaitAnswers();
        assertEquals("Help", dashboard.get().getSupportActionBar().getTitle());
    }

    @Test
    public void refusedRequestsGetTheirMessages() throws Exception {
        String abhyasi = accounts(Constant.ABHYSSI, "Abe Abhyasi", "abe@example.org");
        DashBoardActivity screen = openDashboard(Constant.ABHYSSI, abhyasi, "abe@example.org");
        assertEquals("No. of available Trainers : 0", text(screen, R.id.tvPrefectAvailability));
        requestNow(screen, true, true);
        assertEquals("There is no Trainer available at this time.", ShadowToast.getTextOfLatestToast());

        TestBackend.setAvailable(server, preceptor);
        requestNow(screen, true, true);
        assertEquals("Request sent.", ShadowToast.getTextOfLatestToast());
        screen.onBackPressed();
        idle();
        AbhyasiDatabase booked = AbhyasiDatabase.getInstance(app);
        // A second request right after the first is refused and adds nothing to the local history.
        int held = booked.getDataAccType("Sitting with Yogic Transmission").size();
        requestNow(screen, true, true);
        assertRefusal("You have just sent request for a meditation session. Or you may have just taken a session.");
        assertEquals(held, booked.getDataAccType("Sitting with Yogic Transmission").size());

        // Once the preceptor has taken the request, the refusal becomes the one for a session
        // already taken today.
        new RestApiCall(app).preceptorRequest(app, take(preceptor, 1));
        requestNow(screen, true, true);
        assertRefusal("You have already taken a meditation session today. You can take another one only on the next day.");

        // Binding port 0 yields a free port. Closing the socket leaves nothing listening there, so
        // calls to that URL_HEADER fail to connect.
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        settings.edit().putString("URL_HEADER", "http://127.0.0.1:" + socket.getLocalPort()).commit();
        requestNow(screen, true, true);
        assertEquals("There is some internet connection problem. Please check your phone internet.",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void requestNobodyTookIsNotAccepted() throws Exception {
        String abhyasi = accounts(Constant.ABHYSSI, "Abe Abhyasi", "abe@example.org");
        TestBackend.setAvailable(server, preceptor);
        DashBoardActivity screen = openDashboard(Constant.ABHYSSI, abhyasi, "abe@example.org");
        requestNow(screen, true, true);
        screen.onBackPressed();
        idle();
        final TextView waiting = (TextView) screen.findViewById(R.id.tvWaitingMsg);
        TestBackend.waitFor(() -> WAITING.contentEquals(waiting.getText()));

        // Eleven minutes pass on the server clock with nobody taking the request. The next tick
        // brings the refusal and resets "requestSent" to 0.
        server.advanceClock(11 * 60 * 1000L);
        tick();
        TestBackend.waitFor(() -> posted("Request not Accepted."));
        assertEquals("Request not accepted.", waiting.getText().toString());
        assertEquals(0, settings.getInt("requestSent", -1));
    }

    @Test
    public void introductionCompleteOffersRegistrationAsAbhyasi() throws Exception {
        String seeker = accounts(Constant.SEEKER, "Sam Seeker", "sam@example.org");
        TestBackend.setAvailable(server, preceptor);
        DashBoardActivity screen = openDashboard(Constant.SEEKER, seeker, "sam@example.org");
        requestNow(screen, false, false);
        assertEquals("Request sent.", ShadowToast.getTextOfLatestToast());
        assertEquals("Ongoing Meditation", screen.getSupportActionBar().getTitle());

        RestApiCall api = new RestApiCall(app);
        // A value of 0 takes a seeker's request.
        int requestId = api.preceptorRequest(app, take(preceptor, 0)).get(0).getReqId();
        assertEquals(Collections.singletonList(requestId), api.PreceptorResponse(app, end(requestId)));
        // Both earlier messages are acknowledged, so the next tick fetches the final-sitting
        // message.
        for (int i = 0; i < 2; i++) {
            // the start and the end reached the phone (the whole sitting above follows them)
            String message = api.getPendingSmS(app, seeker);
            // The text before "GBox" is what sendACKGCM acknowledges. substring throws if a
            // message lacks "GBox".
            assertEquals("1", api.sendACKGCM(app, message.substring(0, message.indexOf("GBox"))));
        }
        FinalSittingModel last = new FinalSittingModel();
        last.setRequestId("" + requestId);
        last.setIsFinal(1);
        assertEquals("1", api.updateSeekerSittings(app, Collections.singletonList(last)));

        tick();
        TestBackend.waitFor(() -> posted("Your introduction to Heartfulness meditation has been completed."));
        android.support.v7.app.AlertDialog offer = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Your introduction to Heartfulness meditation has been completed.\n"
                        + " Click OK to register as an Abhyasi or CANCEL to continue as a Seeker.",
                ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent registration = shadowOf(app).getNextStartedActivity();
        assertEquals(AbhyasiRegistration.class.getName(), registration.getComponent().getClassName());
        assertEquals("" + requestId, registration.getStringExtra("RequestID"));

        // after the introduction, a seeker sits once a week
        server.advanceClock(24 * 60 * 60 * 1000L);
        screen.onBackPressed();
        idle();
        requestNow(screen, false, false);
        assertEquals("Dear Seeker\n\nYou have already taken a meditation session in this week, Please take one session"
                + " a week using this App.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void finalSittingStatusCancelledStaysAwayAndOneThatCameDuringFeedbackOffersRegistration() throws Exception {
        seekerSittingEnded().findViewById(R.id.feedback_cancel).performClick();
        finalSittingMarked();
        statusDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Dialog feedback = feedbackAgain();
        feedback.findViewById(R.id.feedback_cancel).performClick();
        idle();
        // The cancelled status stays away: the feedback dialog is still the latest one shown.
        assertTrue(ShadowDialog.getLatestDialog() == feedback);

        feedback = feedbackAgain();
        // The final-sitting status arrives while the feedback dialog is open. Registration is
        // offered only after the feedback is sent.
        finalSittingMarked();
        ((EditText) feedback.findViewById(R.id.feedback_dialog_edit)).setText("Calm");
        feedback.findViewById(R.id.feedback_submit).performClick();
        TestBackend.waitFor(() -> "Success!".equals(ShadowToast.getTextOfLatestToast()));
        idle();
        statusDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("" + sitting, shadowOf(app).getNextStartedActivity().getStringExtra("RequestID"));
    }

    @Test
    public void finalSittingStatusThatCameOnAnotherPageOffersRegistrationAfterTheFeedback() throws Exception {
        seekerSittingEnded().findViewById(R.id.feedback_cancel).performClick();
        // Help is open when the status arrives, so the offer waits until after the feedback.
        dashboard.get().onDrawerItemSelected(null, 6);
        idle();
        finalSittingMarked();
        feedbackAgain().findViewById(R.id.feedback_cancel).performClick();
        idle();
        statusDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("" + sitting, shadowOf(app).getNextStartedActivity().getStringExtra("RequestID"));
    }

    @Test
    public void feedbackAnsweredAfterTheDashboardIsRecreated() throws Exception {
        Dialog feedback = seekerSittingEnded();
        ((EditText) feedback.findViewById(R.id.feedback_dialog_edit)).setText("Calm");
        feedback.findViewById(R.id.feedback_submit).performClick();
        // Polls up to 1000 times 10 ms, which is 10 s, until the server holds the feedback, so its
        // answer is queued before the recreate.
        for (int i = 0; i < 1000 && new RestApiCall(app).GetFeedbackByAbhyashi(app, requester).isEmpty(); i++) {
            Thread.sleep(10);
        }
        dashboard.recreate(); // the phone turned while the server's answer waits on the main thread
        idle();
        assertEquals("Seek Meditation", dashboard.get().getSupportActionBar().getTitle());
    }

    // ------------------------------------------------------------------ helpers

    /** A seeker's sitting requested, taken and ended, its start and end reaching the phone: the feedback dialog. */
    private Dialog seekerSittingEnded() throws Exception {
        requester = accounts(Constant.SEEKER, "Sam Seeker", "sam@example.org");
        TestBackend.setAvailable(server, preceptor);
        // A seeker sees no rules dialog, so nothing is confirmed.
        requestNow(openDashboard(Constant.SEEKER, requester, "sam@example.org"), false, false);
        RestApiCall api = new RestApiCall(app);
        sitting = api.preceptorRequest(app, take(preceptor, 0)).get(0).getReqId();
        api.PreceptorResponse(app, end(sitting));
        // Each tick fetches one pending message: first the start, then the stop.
        tick();
        awaitMessage("sittings status", 0, "Meditation Started by Pia Prefect");
        tick();
        awaitMessage("sittings status", 1, "Meditation Stopped Pia Prefect");
        return ShadowDialog.getLatestDialog();
    }

    /** The preceptor marks that sitting the seeker's final one; the message reaches the phone. */
    private void finalSittingMarked() {
        FinalSittingModel last = new FinalSittingModel();
        last.setRequestId("" + sitting);
        last.setIsFinal(1);
        new RestApiCall(app).updateSeekerSittings(app, Collections.singletonList(last));
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        tick();
        TestBackend.waitFor(() -> posted("Your introduction to Heartfulness meditation has been completed."));
        idle();
    }

    private static android.support.v7.app.AlertDialog statusDialog() {
        return (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Help, then Ongoing Meditation again from the drawer: the feedback still owed is asked. */
    private Dialog feedbackAgain() {
        dashboard.get().onDrawerItemSelected(null, 6);
        idle();
        dashboard.get().onDrawerItemSelected(null, 1);
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Starts the stand-in with preceptor "Pia Prefect" (not yet available) and the requester; returns the requester's id. */
    private String accounts(int role, String name, String email) {
        server = TestBackend.start(app);
        preceptor = TestBackend.register(server, Constant.PREFECT, "Pia Prefect", "pia@example.org", "pw-p");
        return TestBackend.register(server, role, name, email, "pw-r");
    }

    /** Logs the requester in and opens the dashboard as Splash does; waits for the trainers count. */
    private DashBoardActivity openDashboard(int role, String appId, String email) {
        TestBackend.logIn(app, appId, email, role);
        Robolectric.buildActivity(Splash.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        dashboard = Robolectric.buildActivity(DashBoardActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        final DashBoardActivity screen = dashboard.get();
        TestBackend.waitFor(() -> text(screen, R.id.tvPrefectAvailability).length() > 0);
        return screen;
    }

    /** Request now, Agree on the disclaimer, then (not for a seeker) Yes on the rules; waits for the server's answer. */
    private void requestNow(DashBoardActivity screen, boolean confirm, boolean markCheckbox) {
        screen.findViewById(R.id.now).performClick();
        idle();
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            // The disclaimer is a fragment; Agree is tapped on every one found.
            if (f instanceof DisclaimerDialog) {
                ((DisclaimerDialog) f).getDialog().findViewById(R.id.btn_agree).performClick();
            }
        }
        idle();
        // The rules dialog shows only for non-seekers. Its checkbox must be marked for the request
        // to go out.
        if (confirm) {
            AlertDialog rules = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(shadowOf(rules).getMessage().toString().endsWith(
                    "your phone calls and voice will be Muted.\n\nDo you accept it ?"));
            ((CheckBox) rules.findViewById(R.id.skip)).setChecked(markCheckbox);
            rules.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
        awaitAnswers();
        idle();
    }

    /** Waits until no progress dialog shows: the screen's calls to the server have answered. */
    private static void awaitAnswers() {
        TestBackend.waitFor(() -> {
            for (Dialog shown : ShadowDialog.getShownDialogs()) {
                if (shown instanceof ProgressDialog && shown.isShowing()) {
                    return false;
                }
            }
            return true;
        });
    }

    /** The preceptor's take of one request of a kind (1 abhyasi, 0 seeker). */
    private static PreceptorRequest take(String preceptorId, int isAbhyasi) {
        PreceptorRequest take = new PreceptorRequest();
        take.setAppID(preceptorId);
        take.setIsAbhyashi(isAbhyasi);
        // One member.
        take.setNoOfMembers(1);
        return take;
    }

    /** The preceptor's stop of a sitting. */
    private PrefectResponceModel end(int requestId) {
        PrefectResponceModel end = new PrefectResponceModel();
        end.setPreceptorAppId(preceptor);
        end.setIsForEnd(1);
        end.setReqIdArray(Collections.singletonList(requestId));
        return end;
    }

    private void assertRefusal(String message) {
        assertEquals("Dear Practitioner\n\n" + message,
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** The one-minute tick: OneMinuteTimerReceiver has GcmServerIntentService fetch the pending message. */
    private void tick() {
        // Drains every service already recorded, so the fetch found below is the one this tick
        // started and not an earlier one.
        while (shadowOf(app).getNextStartedService() != null) {
            continue;
        }
        new OneMinuteTimerReceiver().onReceive(app, new Intent(app, OneMinuteTimerReceiver.class));
        Intent fetch = nextStartedService(GcmServerIntentService.class);
        Robolectric.buildIntentService(GcmServerIntentService.class, fetch).create().startCommand(0, 1);
    }

    /** The next service the app asked to start of the given class (others are skipped). */
    private Intent nextStartedService(Class<?> cls) {
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (intent != null && !cls.getName().equals(intent.getComponent().getClassName()));
        assertTrue(cls.getSimpleName() + " not started", intent != null);
        return intent;
    }

    /**
     * Waits for a message decoded on a background thread. The main looper runs all the while, as on a phone, until
     * the message's settings are stored; then it is left alone until the message's notification is posted, so the
     * screens take the broadcasts the message sends together, in the order they were sent.
     */
    private void awaitMessage(String key, int value, String notification) throws InterruptedException {
        // All waits for one message share a single 30 s deadline.
        long end = System.nanoTime() + 30_000_000_000L;
        // The default of -9 never equals the expected 0 or 1, so a missing key keeps the loop
        // waiting.
        while (settings.getInt(key, -9) != value && System.nanoTime() < end) {
            idle();
            // Parking 0.1 ms between idles keeps the main looper running without spinning a core.
            LockSupport.parkNanos(100_000);
        }
        while (!posted(notification) && System.nanoTime() < end) {
            Thread.sleep(10);
        }
        assertTrue("no notification " + notification, posted(notification));
        idle();
    }

    private boolean posted(String text) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            // String.valueOf turns a missing text into "null", so a notification without text
            // never matches and never throws.
            if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                return true;
            }
        }
        return false;
    }

    private static String text(DashBoardActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
