package com.talvevik.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.TextView;

import com.talvevik.R;
import com.talvevik.util.RestApiCall;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StepsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** A seeker's first login: no dashboard opened yet; the guided audio (R.raw.meditation) lasts 90 s. */
    @Before
    public void firstLoginAndGuidedAudioOfNinetySeconds() {
        // This static field outlives a test within one JVM. Clearing it keeps a dashboard from an
        // earlier test from counting.
        DashBoardActivity.context = null;
        // 90000 ms duration and 0 ms preparation delay. Without this entry the shadow player
        // cannot prepare the resource.
        ShadowMediaPlayer.addMediaInfo(
                DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.meditation),
                new ShadowMediaPlayer.MediaInfo(90000, 0));
    }

    @Test
    public void playsTheGuideThroughSixStepsThenOpensTheDashboard() {
        Steps steps = Robolectric.buildActivity(Steps.class).setup().get();
        TextView step = (TextView) steps.findViewById(R.id.tvSteps);
        TextView content = (TextView) steps.findViewById(R.id.tvContent);

        List<String> shown = new ArrayList<>();
        List<Integer> secondsShown = new ArrayList<>();
        Intent next = null;
        // 100 s is past the 90 s audio, so a missing hand-off ends the loop and fails below
        // instead of running forever.
        for (int second = 0; second <= 100 && next == null; second++) {
            // Entries hold label plus content, so a prefix match detects an unchanged step. Only a
            // new label adds an entry.
            if (shown.isEmpty() || !shown.get(shown.size() - 1).startsWith(step.getText().toString())) {
                shown.add(step.getText() + " " + content.getText());
                secondsShown.add(second);
            }
            // The screen is sampled before each idle, so second 0 is the state right after setup.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            next = shadowOf(app).getNextStartedActivity();
        }

        assertEquals(6, shown.size());
        for (int i = 0; i < 6; i++) {
            assertTrue(shown.get(i), shown.get(i).startsWith("Step " + (i + 1) + "/6 "));
        }
        assertTrue(shown.get(0).endsWith("same place, same time daily."));
        assertTrue(shown.get(2).endsWith("there is Divine Light in your heart."));
        assertTrue(shown.get(5).endsWith("Stay in meditation until you feel it is completed."));
        // The first second each step was seen, accurate to one second of sampling.
        assertEquals(Arrays.asList(0, 13, 26, 47, 69, 85), secondsShown);
        assertEquals(DashBoardActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(steps.isFinishing());
    }

    @Test
    public void refusedWhileAMeditationIsGoingOn() {
        // A stored status of 0 must make Steps refuse: toast, finish, and start nothing.
        app.getSharedPreferences(RestApiCall.PREFS_NAME, Context.MODE_PRIVATE).edit().putInt("sittings status", 0).commit();

        Steps steps = Robolectric.buildActivity(Steps.class).setup().get();

        assertEquals("Meditation is going on, Please come after that!", ShadowToast.getTextOfLatestToast());
        assertTrue(steps.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void leavingTheGuideReleasesItsAudio() {
        ActivityController<Steps> steps = Robolectric.buildActivity(Steps.class).setup();
        // Read by field name, so renaming the field in Steps breaks this test.
        MediaPlayer player = ReflectionHelpers.getField(steps.get(), "mediaPlayer");
        steps.pause().stop().destroy();
        // END is the state a shadow player reaches after release().
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }
}
