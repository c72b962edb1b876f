package com.talvevik.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.talvevik.Helpers.HelpInfo;
import com.talvevik.R;
import com.talvevik.TestBackend;
import com.talvevik.seeker.Abhyasi_MainActivity;
import com.talvevik.util.Constant;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import gingerbox.GingerBoxServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each dashboard test starts its own server and logs in before launching. The first test does
 * neither.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private GingerBoxServer server;

    @After
    public void stopServer() {
        // Only checkDashboard starts a server, so after the first test this field is still null.
        if (server != null) {
            server.stop();
        }
    }

    /** Launches Splash as the launcher does and returns the intent of the screen it opens. */
    private Intent launch() {
        Robolectric.buildActivity(Splash.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        // Runs whatever Splash posted within two seconds of fake time. A later hand-off would
        // leave the next started activity null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void nobodyLoggedInReachesTheFirstScreen() {
        assertEquals(Abhyasi_MainActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void preceptorGetsNineDrawerItemsAndHelpOpens() {
        // helpPosition is a zero-based child index. 7 of 9 and 6 of 8 both point at the
        // second-to-last item.
        checkDashboard(Constant.PREFECT, 9, "Conduct Meditation", 7);
    }

    @Test
    public void seekerGetsEightDrawerItemsAndHelpOpens() {
        checkDashboard(Constant.SEEKER, 8, "Seek Meditation", 6);
    }

    private void checkDashboard(int role, int items, String firstItem, int helpPosition) {
        server = TestBackend.start(app);
        String appId = TestBackend.register(server, role, "Ravi", "ravi@example.com", "secret");
        TestBackend.logIn(app, appId, "ravi@example.com", role);

        Intent next = launch();
        assertEquals(DashBoardActivity.class.getName(), next.getComponent().getClassName());
        Activity dashboard = Robolectric.buildActivity(DashBoardActivity.class, next).setup().get();
        // Lets posted work run so the drawer has laid out its children before they are read.
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView drawer = TestBackend.drawer(dashboard);
        assertEquals(items, drawer.getAdapter().getItemCount());
        assertEquals(firstItem, ((TextView) drawer.getChildAt(0).findViewById(R.id.title)).getText().toString());

        // The child index matches the adapter position only while the list is unscrolled.
        drawer.getChildAt(helpPosition).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView help = (TextView) dashboard.findViewById(R.id.tvHelp);
        assertEquals(new HelpInfo(app).getString().toString(), help.getText().toString());
        // isShown also requires every ancestor to be visible, not just the text view.
        assertTrue(help.isShown());
    }
}
