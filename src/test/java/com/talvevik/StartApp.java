package com.talvevik;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvevik.activity.Splash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import gingerbox.GingerBoxServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host: the back-end stand-in, then Splash as the launcher starts it; prints the
 * screen it reaches. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        GingerBoxServer server = GingerBoxServer.start(0);
        try {
            TestBackend.pointAt(RuntimeEnvironment.getApplication(), server);
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            Activity screen = Robolectric.buildActivity(Splash.class, launch).setup().get();
            // Advances the main looper 2 s, so tasks Splash posted with a delay up to then run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // With no new activity started, Splash's own texts are printed.
            if (next != null) {
                // Only one hop is followed; a screen started by the next screen is not built.
                screen = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                        .setup().get();
                shadowOf(Looper.getMainLooper()).idle();
            }
            StringBuilder out = new StringBuilder("Screen: " + screen.getClass().getName() + "\n");
            texts(screen.getWindow().getDecorView(), out);
            System.out.println(out);
        } finally {
            server.stop();
        }
    }

    private static void texts(View view, StringBuilder out) {
        // A view that is not visible is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out of the listing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
