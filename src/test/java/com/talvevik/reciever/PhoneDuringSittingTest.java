package com.talvevik.reciever;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.talvevik.Helpers.GetReadyDialog;
import com.talvevik.R;
import com.talvevik.TestBackend;
import com.talvevik.activity.App;
import com.talvevik.activity.DashBoardActivity;
import com.talvevik.gcm.GcmServerIntentService;
import com.talvevik.model.PreceptorRequest;
import com.talvevik.model.RequestSittingModel;
import com.talvevik.service.CallDetectService;
import com.talvevik.util.CallHelper;
import com.talvevik.util.Constant;
import com.talvevik.util.RestApiCall;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import gingerbox.GingerBoxServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The phone during a sitting: the stop alarm, calls while meditating, the clock changed. */
@RunWith(RobolectricTestRunner.class)
public class PhoneDuringSittingTest {

    private final App app = (App) RuntimeEnvironment.getApplication();
    private GingerBoxServer server;
    private ActivityController<DashBoardActivity> screen;

    @After
    public void tearDown() {
        // Only the first test builds the screen and starts the server, so both may be null here.
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        // Clears the dashboard's timer so it does not carry over into the next test.
        DashBoardActivity.stoptimer(app);
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void stopAlarmEndsASittingStillRunningAfterAnHourOrHalfAnHourForAMaster() {
        TestBackend.freshLocalBroadcasts();
        server = TestBackend.start(app);
        RestApiCall api = new RestApiCall(app);
        String trainer = TestBackend.register(server, Constant.PREFECT, "Pia Prefect", "pia@example.org", "pw");
        // The second sitting depends on this trainer's name with its !Master! mark: its stop alarm
        // is expected 29 minutes ahead instead of 59.
        String master = TestBackend.register(server, Constant.PREFECT, "!Master! Maya", "maya@example.org", "pw");
        String abe = TestBackend.register(server, Constant.ABHYSSI, "Abe Abhyasi", "abe@example.org", "pw");
        TestBackend.setAvailable(server, trainer);
        TestBackend.setAvailable(server, master);
        TestBackend.logIn(app, abe, "abe@example.org", Constant.ABHYSSI);
        screen = Robolectric.buildActivity(DashBoardActivity.class, new Intent(app, DashBoardActivity.class)).setup();
        DashBoardActivity dashboard = screen.get();

        ScheduledAlarm alarm = sittingStarts(api, abe, trainer, dashboard);
        assertEquals("Meditation is going on!",
                ((TextView) dashboard.findViewById(R.id.textViewTimefragment)).getText().toString());
        // Rounded to whole seconds, so the few milliseconds between setting and reading the alarm
        // do not matter. The stop alarm sits 59 minutes out while the notification below reports
        // 60 minutes.
        assertEquals(59 * 60, secondsAhead(alarm));
        // The receiver is fired directly with the intent the dashboard saved, so it gets exactly
        // that intent's extras.
        new SittingStopAlarmReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
        // Runs the UI work the receiver posted before the text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("That's All", ((TextView) dashboard.findViewById(R.id.textViewTimefragment)).getText().toString());
        assertTrue(notifications().contains("Meditation Stopped 60 minutes over."));
        assertEquals(AudioManager.RINGER_MODE_NORMAL, ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getRingerMode());

        // Only the server's clock moves, by one day (86 400 000 ms); the device clock is left
        // alone.
        server.advanceClock(24 * 60 * 60 * 1000L);
        alarm = sittingStarts(api, abe, master, dashboard);
        assertEquals(29 * 60, secondsAhead(alarm));
        new SittingStopAlarmReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("That's All", ((TextView) dashboard.findViewById(R.id.textViewTimefragment)).getText().toString());
        assertTrue(notifications().contains("Meditation Stopped 30 minutes over."));
    }

    @Test
    public void microphoneMutedOnACallOnlyDuringASitting() {
        CallDetectService service = Robolectric.buildService(CallDetectService.class).create().get();
        TelephonyManager telephony = (TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE);
        AudioManager audio = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);

        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(audio.isMicrophoneMute());
        // The line goes back to idle before the sitting is marked, so each case starts from an
        // idle phone.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);

        // a sitting going on, as CallHelper stores it when the start message arrives
        app.getSharedPreferences(RestApiCall.PREFS_NAME, Context.MODE_PRIVATE).edit().putInt("sittings status", 0).commit();
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(audio.isMicrophoneMute());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertTrue(audio.isMicrophoneMute());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        // Idle unmutes even though the sitting is still marked as going on.
        assertFalse(audio.isMicrophoneMute());
    }

    @Test
    public void clockChangedRestartsTheOneMinuteTick() {
        Robolectric.buildService(CallDetectService.class).create();
        assertEquals(1, ticks().size());

        // Five minutes pass first, so a tick left on its old schedule would not meet the bounds
        // below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        // Taken before the receiver runs, so the two checks below bound the new first trigger
        // between the change and now. The tick restarts at once rather than keeping its old
        // schedule.
        long changed = System.currentTimeMillis();
        new TimeChangedReceiver().onReceive(app, new Intent(Intent.ACTION_TIME_CHANGED));
        List<ScheduledAlarm> ticks = ticks();
        // Still exactly one, so the receiver replaces the tick instead of adding a second one.
        assertEquals(1, ticks.size());
        assertEquals(AlarmManager.RTC_WAKEUP, ticks.get(0).getType());
        assertTrue(ticks.get(0).getTriggerAtMs() >= changed);
        assertTrue(ticks.get(0).getTriggerAtMs() <= System.currentTimeMillis());
        assertEquals(60 * 1000L, ticks.get(0).getIntervalMs());
    }

    /** The repeating alarms to the one-minute tick, in the alarm manager the app uses. */
    private static List<ScheduledAlarm> ticks() {
        List<ScheduledAlarm> ticks = new ArrayList<>();
        // This is the alarm manager the app schedules through. Only alarms aimed at the tick
        // receiver count, because the stop alarm may be present too.
        for (ScheduledAlarm alarm : shadowOf(CallHelper.getAlarmManager(RuntimeEnvironment.getApplication()))
                .getScheduledAlarms()) {
            if (OneMinuteTimerReceiver.class.getName()
                    .equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                ticks.add(alarm);
            }
        }
        return ticks;
    }

    // ------------------------------------------------------------------ helpers

    /**
     * The requester asks, the trainer takes the request, the start message reaches the phone through the
     * one-minute tick; returns the alarm the dashboard sets to stop the sitting.
     */
    private ScheduledAlarm sittingStarts(RestApiCall api, String requester, String trainer, DashBoardActivity dashboard) {
        RequestSittingModel ask = new RequestSittingModel();
        ask.setAbhyashiAppId(requester);
        ask.setSittingType("Individual");
        ask.setNoOfAbhyashi("0");
        ask.setIsNow(1);
        ask.setLogDateTime("15-Mar-2025 09:30");
        api.requestForSitting(app, ask);
        PreceptorRequest take = new PreceptorRequest();
        take.setAppID(trainer);
        take.setIsAbhyashi(1);
        take.setNoOfMembers(1);
        take.setRequestedOn("15-Mar-2025 09:40");
        // Exactly one request is taken: the one just asked.
        assertEquals(1, api.preceptorRequest(app, take).size());

        // The dialog from before is remembered, so the wait only ends on a new GetReadyDialog.
        Dialog before = ShadowDialog.getLatestDialog();
        // Cleared so the next started service is the fetch started by the tick.
        shadowOf(app).clearStartedServices();
        new OneMinuteTimerReceiver().onReceive(app, new Intent());
        Intent fetch = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(GcmServerIntentService.class, fetch).handleIntent();
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof GetReadyDialog);
        // Sixteen seconds of main-looper time let the work posted around the get-ready dialog run,
        // so the dashboard has set the stop alarm before the search below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));

        AlarmManager alarms = (AlarmManager) dashboard.getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (SittingStopAlarmReceiver.class.getName()
                    .equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                return alarm;
            }
        }
        throw new AssertionError("no alarm to stop the sitting");
    }

    private static long secondsAhead(ScheduledAlarm alarm) {
        // The stop alarm is on elapsed realtime, so a change of the wall clock, as in the third
        // test, does not move it.
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        // Example: a trigger 3 540 400 ms after now rounds to 3540, which is 59 × 60.
        return Math.round((alarm.getTriggerAtMs() - SystemClock.elapsedRealtime()) / 1000.0);
    }

    /** The texts of the notifications in the status bar. */
    private List<String> notifications() {
        List<String> texts = new ArrayList<>();
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications()) {
            texts.add(shadowOf(n).getContentText().toString());
        }
        return texts;
    }

    /** The start message is handled after the app's own ten-second pause: waits up to 30 s. */
    private static void waitFor(BooleanSupplier condition) {
        // 600 rounds of 50 ms give the 30 s named above.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            try {
                // This is a real sleep, because the app's ten-second pause runs off the main
                // thread and idling the looper cannot skip it.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            // Each round, work posted to the main thread runs, so the dialog can appear.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("still waiting after 30 s", condition.getAsBoolean());
    }
}
