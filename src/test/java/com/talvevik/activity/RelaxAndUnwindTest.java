package com.talvevik.activity;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.ImageButton;

import com.talvevik.R;
import com.talvevik.TestBackend;
import com.talvevik.seeker.RelaxActivity;
import com.talvevik.timer.DonutProgress;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import gingerbox.GingerBoxServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RelaxAndUnwindTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private GingerBoxServer server;

    /** An abhyasi logged in, the phone ringing normally; the relaxation audio lasts 90 s, unwind 60 s. */
    @Before
    public void abhyasiLoggedIn() {
        server = TestBackend.start(app);
        String appId = TestBackend.register(server, Constant.ABHYSSI, "Abe Abhyasi", "abe@example.org", "pw-a");
        TestBackend.logIn(app, appId, "abe@example.org", Constant.ABHYSSI);
        CallHelper.getAudioManager(app).setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        // The key must be the same android.resource URI, built from the package name and raw id,
        // that the screen gives its player. Without a matching key, ShadowMediaPlayer has no
        // duration for the audio.
        audio(R.raw.meditation, 90000);
        audio(R.raw.guided_cleaning, 60000);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void relaxationPlaysWithItsRingPausesAndStops() {
        // The Relaxation screen is opened through the same helper, since it is an Unwind.
        Unwind relax = open("Relaxation", RelaxActivity.class);
        Dialog disclaimer = ShadowDialog.getLatestDialog();
        assertTrue(disclaimer.isShowing());
        assertFalse(relax.mediaPlayer.isPlaying());

        disclaimer.findViewById(R.id.btn_agree).performClick();
        // Ten seconds on the main looper both close the disclaimer and play the audio.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(disclaimer.isShowing());
        assertTrue(relax.mediaPlayer.isPlaying());
        assertEquals(AudioManager.RINGER_MODE_SILENT, CallHelper.getAudioManager(app).getRingerMode());
        DonutProgress ring = (DonutProgress) relax.findViewById(R.id.progress);
        assertEquals(90000, (int) ReflectionHelpers.getField(ring, "max"));
        int played = ReflectionHelpers.getField(ring, "progress");
        // Ring progress counts milliseconds of audio out of the 90000 max. After 10 s of looper
        // time it must lie between 9000 and 10000.
        assertTrue("ring at " + played, played >= 9000 && played <= 10000);

        ImageButton pausePlay = (ImageButton) relax.findViewById(R.id.imgPausePlay);
        pausePlay.performClick();
        assertFalse(relax.mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_play_circle_outline, shadowOf(pausePlay.getDrawable()).getCreatedFromResId());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // While paused, 5 s of looper time may move the ring by no more than 200 ms.
        assertEquals(played, (int) ReflectionHelpers.getField(ring, "progress"), 200);
        pausePlay.performClick();
        assertTrue(relax.mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_pause_circle_outline, shadowOf(pausePlay.getDrawable()).getCreatedFromResId());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Resumed for 5 s, the position moves on by 5000 ms from where it paused, for example 9500
        // to 14500, within 200 ms.
        assertEquals(played + 5000, relax.mediaPlayer.getCurrentPosition(), 200);
        assertEquals(relax.mediaPlayer.getCurrentPosition(), (int) ReflectionHelpers.getField(ring, "progress"), 200);

        relax.findViewById(R.id.imgStop).performClick();
        assertFalse(relax.mediaPlayer.isPlaying());
        assertEquals(AudioManager.RINGER_MODE_NORMAL, CallHelper.getAudioManager(app).getRingerMode());
        assertTrue(relax.isFinishing());
    }

    @Test
    public void unwindClosesOnDisagree() {
        Unwind unwind = open("Unwind", Unwind.class);
        Dialog disclaimer = ShadowDialog.getLatestDialog();
        disclaimer.findViewById(R.id.btn_disagree).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(disclaimer.isShowing());
        assertTrue(unwind.isFinishing());
        assertFalse(unwind.mediaPlayer.isPlaying());
        assertEquals(AudioManager.RINGER_MODE_NORMAL, CallHelper.getAudioManager(app).getRingerMode());
    }

    @Test
    public void refusedWhileAMeditationIsGoingOn() {
        // With "sittings status" stored as 0 before the screen opens, the screen must refuse. It
        // shows a toast, finishes, shows no disclaimer and never starts the audio.
        app.getSharedPreferences(RestApiCall.PREFS_NAME, Context.MODE_PRIVATE).edit().putInt("sittings status", 0).commit();
        Unwind unwind = Robolectric.buildActivity(Unwind.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Meditation is going on, Please come after that!", ShadowToast.getTextOfLatestToast());
        assertTrue(unwind.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(unwind.mediaPlayer.isPlaying());
    }

    @Test
    public void unwindGoneByTheSystemStopsItsAudio() {
        TestBackend.openFromDrawer("Unwind");
        ActivityController<Unwind> unwind = Robolectric.buildActivity(Unwind.class,
                shadowOf(app).getNextStartedActivity()).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_agree).performClick();
        // One second of playing after Agree, so there is a started player to release.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        MediaPlayer player = unwind.get().mediaPlayer;
        // The controller drives the lifecycle as the system would. Destroying the screen must
        // leave the player in the END state, which means released.
        unwind.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    /** Taps the drawer item and opens the screen it starts. */
    private Unwind open(String item, Class<? extends Unwind> screen) {
        TestBackend.openFromDrawer(item);
        Intent next = shadowOf(app).getNextStartedActivity();
        // The drawer item must have started exactly this screen class, not just some activity.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        Unwind started = Robolectric.buildActivity(screen, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return started;
    }

    private void audio(int raw, int millis) {
        ShadowMediaPlayer.addMediaInfo(
                DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + raw),
                new ShadowMediaPlayer.MediaInfo(millis, 0));
    }
}
