package com.talvevik.activity;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talvevik.R;
import com.talvevik.TestBackend;
import com.talvevik.database.SittingRequestDatabase;
import com.talvevik.gcm.GcmServerIntentService;
import com.talvevik.model.FinalSittingModel;
import com.talvevik.model.PreceptorRequest;
import com.talvevik.model.PrefectResponceModel;
import com.talvevik.model.RequestSittingModel;
import com.talvevik.reciever.OneMinuteTimerReceiver;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

import gingerbox.GingerBoxServer;

import static com.talvevik.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Conduct Meditation: a preceptor's dashboard page 0 against the server stand-in, requesters asking beside it. */
@RunWith(RobolectricTestRunner.class)
public class PrefectRequestsTest {

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private final App app = (App) RuntimeEnvironment.getApplication();
    private GingerBoxServer server;
    private RestApiCall api;
    private String preceptor, other;
    private ActivityController<DashBoardActivity> screen;
    private DashBoardActivity dashboard;

    @Before
    public void setUp() {
        TestBackend.freshLocalBroadcasts();
        server = TestBackend.start(app);
        api = new RestApiCall(app);
        preceptor = TestBackend.register(server, Constant.PREFECT, "Pia Prefect", "pia@example.org", "pw");
        other = TestBackend.register(server, Constant.PREFECT, "Omar Other", "omar@example.org", "pw");
        // Only the other preceptor is available at the start, so the prefect count on the
        // dashboard reads 1 before this user switches on.
        TestBackend.setAvailable(server, other);
        TestBackend.logIn(app, preceptor, "pia@example.org", Constant.PREFECT);
        // the local table outlives each test's app (a process-wide instance): start from an empty one
        SittingRequestDatabase.getInstance(app).deleteDB();
    }

    @After
    public void tearDown() {
        // Only tests that opened the dashboard have a screen. It is taken down before the server
        // stops.
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        server.stop();
    }

    @Test
    public void availableSwitchAndRefreshedCounts() {
        open();
        // One available preceptor, the other one. The logged-in preceptor has not switched on yet.
        assertEquals("1", text(R.id.tvPrefects));

        // The preceptor's own request less than 10 minutes old blocks switching on.
        ask(preceptor);
        click(R.id.switch_img);
        waitFor(() -> ShadowToast.showedToast(
                "You just requested for meditation,\nYou can make available only after 10 minutes from request!"));

        // 11 minutes passes the 10-minute limit, so the same switch now succeeds.
        server.advanceClock(11 * 60 * 1000L);
        click(R.id.switch_img);
        waitFor(() -> ShadowToast.showedToast("Thank you for being available"));
        settle();
        // Her own request is not offered to her, so no request is listed.
        assertTrue(ShadowToast.showedToast("No meditation request available now!"));
        assertEquals(View.GONE, view(R.id.layoutRequest).getVisibility());

        ask(abhyasi("Abe Abhyasi", "abe@example.org"));
        ask(TestBackend.register(server, Constant.SEEKER, "Sam Seeker", "sam@example.org", "pw"));
        refreshUntilShown(R.id.llSeeker);
        // Two requests, one abhyasi and one seeker, each counted in its own box. The prefect count
        // stays 1.
        assertEquals("1", text(R.id.tvPrefects));
        assertEquals("1", text(R.id.tvAbhyasiRequests));
        assertEquals("1", text(R.id.tvSeekerRequests));
        assertTrue(view(R.id.submit).isEnabled());
    }

    @Test
    public void takenAbhyasisStartAndStopWithFeedback() {
        String abe = abhyasi("Abe Abhyasi", "abe@example.org");
        String ada = abhyasi("Ada Abhyasi", "ada@example.org");
        open();
        beAvailable();
        int first = ask(abe);
        int second = ask(ada);
        refreshUntilShown(R.id.llAbhyasi);
        assertEquals("2", text(R.id.tvAbhyasiRequests));
        click(R.id.submit);
        // Submitting with Seeker unticked and no number of abhyasis is refused locally.
        assertEquals("Please select either Seeker or enter number of Abhyasi!", ShadowToast.getTextOfLatestToast());

        // "2" takes both pending abhyasi requests, listed in the order they were asked.
        take("2", "Do you want to give sitting to Abhyasi. ");
        assertEquals(List.of("Abe Abhyasi", "Ada Abhyasi"), rows());
        assertEquals("Stop Meditation Session", text(R.id.submit));
        assertEquals(AudioManager.RINGER_MODE_SILENT, ringer());
        // Format "GBox set as UP2 <request id>$<0 start, 1 stop>$<1 abhyasi, 0 seeker>$<preceptor
        // name>~$". For a request id of 12 it starts as "…UP2 12$0$1$…".
        assertEquals(List.of("GBox set as UP2 " + first + "$0$1$Pia Prefect~$"), messagesTo(abe));
        assertEquals(List.of("GBox set as UP2 " + second + "$0$1$Pia Prefect~$"), messagesTo(ada));

        List<Dialog> feedbacks = stop();
        assertEquals(2, feedbacks.size());
        assertEquals("Start Meditation Session", text(R.id.submit));
        // Stopping restores the ringer that starting the session had silenced.
        assertEquals(AudioManager.RINGER_MODE_NORMAL, ringer());
        assertEquals("Abe Abhyasi Feedback", title(feedbacks.get(0)));
        assertEquals("Ada Abhyasi Feedback", title(feedbacks.get(1)));
        // messagesTo acknowledges what it reads, so only the stop message is left in the queue.
        assertEquals(List.of("GBox set as UP2 " + first + "$1$1$Pia Prefect~$"), messagesTo(abe));

        Dialog feedback = feedbacks.get(0);
        feedback.findViewById(R.id.feedback_submit).performClick();
        // An empty feedback is refused and the dialog stays open.
        assertEquals("Please enter a Feedback", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.feedback_dialog_edit)).setText("Deep and calm");
        feedback.findViewById(R.id.feedback_submit).performClick();
        waitFor(() -> !feedback.isShowing());
        assertEquals(1, api.getFeedbacks(app, abe, "0").size());
        assertEquals("Deep and calm", api.getFeedbacks(app, abe, "0").get(0).getFeedBack());
    }

    @Test
    public void newRequestArrivesThroughTheMessageQueue() {
        open();
        beAvailable();
        int id = ask(abhyasi("Abe Abhyasi", "abe@example.org"));
        // The new request is queued for the available preceptor as "UP6 <id>$…".
        assertTrue(api.getPendingSmS(app, preceptor).contains("GBox set as UP6 " + id + "$"));

        // Cleared so the next started service is the one the timer starts.
        shadowOf(app).clearStartedServices();
        new OneMinuteTimerReceiver().onReceive(app, new Intent());
        Intent fetch = shadowOf(app).getNextStartedService();
        // handleIntent runs the service at once on this thread, fetching the queued message.
        Robolectric.buildIntentService(GcmServerIntentService.class, fetch).handleIntent();
        waitFor(() -> view(R.id.layoutRequest).isShown());
        assertEquals("1", text(R.id.tvAbhyasiRequests));
        assertTrue(view(R.id.llAbhyasi).isShown());
        Notification posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("Request for meditation", shadowOf(posted).getContentText().toString());
        // The fetch acknowledged the message, so nothing is pending any more.
        assertEquals("", api.getPendingSmS(app, preceptor));
    }

    @Test
    public void seekerWithTwoSittingsAndNoFinalOneGetsTheFinalSittingList() {
        String sam = TestBackend.register(server, Constant.SEEKER, "Sam Seeker", "sam@example.org", "pw");
        sittingElsewhere(sam);
        // A day apart, so the sittings are separate entries.
        server.advanceClock(DAY);
        sittingElsewhere(sam);
        server.advanceClock(DAY);
        int third = takeSeeker(sam);
        AlertDialog previous = (AlertDialog) shown(R.id.lvSittingList);
        assertEquals(2, ((RecyclerView) previous.findViewById(R.id.lvSittingList)).getAdapter().getItemCount());
        // The count of sittings after the final one is hidden when there is no final sitting yet.
        assertEquals(View.GONE, previous.findViewById(R.id.tvTotalSittings).getVisibility());
        previous.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        List<Dialog> after = stop();
        assertEquals(1, after.size());
        AlertDialog sessions = (AlertDialog) after.get(0);
        RecyclerView list = (RecyclerView) sessions.findViewById(123);
        // Nothing lays out a list inside a dialog here. Measuring and laying it out creates row 0.
        list.measure(0, 0);
        list.layout(0, 0, 600, 1000);
        View row = list.getChildAt(0);
        assertEquals("Sam Seeker", ((TextView) row.findViewById(R.id.tvSeekerName)).getText().toString());
        row.findViewById(R.id.tbtnIsFinalSitting).performClick();
        sessions.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shown(R.id.toolbar) != null);
        assertEquals("Sam Seeker Feedback", title(shown(R.id.toolbar)));

        List<String> toSam = messagesTo(sam);
        // Messages 0–3 are the start and stop of the two earlier sittings. Marking this third one
        // final adds "UP7 <id>$1~$" after its stop.
        assertEquals(List.of("GBox set as UP2 " + third + "$0$0$Pia Prefect~$", "GBox set as UP2 " + third
                + "$1$0$Pia Prefect~$", "GBox set as UP7 " + third + "$1~$"), toSam.subList(4, toSam.size()));
    }

    @Test
    public void previousSittingsOfASeekerCountThoseAfterTheFinalOne() {
        String sam = TestBackend.register(server, Constant.SEEKER, "Sam Seeker", "sam@example.org", "pw");
        FinalSittingModel fin = new FinalSittingModel();
        fin.setRequestId("" + sittingElsewhere(sam));
        fin.setIsFinal(1);
        assertEquals("1", api.updateSeekerSittings(app, List.of(fin)));
        server.advanceClock(8 * DAY); // after the final sitting a seeker sits once a week
        sittingElsewhere(sam);
        // Eight days after each sitting, as the comment above requires.
        server.advanceClock(8 * DAY);
        takeSeeker(sam);
        AlertDialog previous = (AlertDialog) shown(R.id.lvSittingList);
        assertEquals("Sam Seeker", ((TextView) previous.findViewById(R.id.tvSeekerName)).getText().toString());
        TextView count = (TextView) previous.findViewById(R.id.tvTotalSittings);
        assertTrue(count.isShown());
        // One sitting after the final one. The list still holds 2: the final sitting and the one
        // after it.
        assertEquals("Seeker has taken sitting 1 times after final sitting.", count.getText().toString());
        assertEquals(2, ((RecyclerView) previous.findViewById(R.id.lvSittingList)).getAdapter().getItemCount());
    }

    @Test
    public void pastSittingsListTheEndedOnes() {
        String abe = abhyasi("Abe Abhyasi", "abe@example.org");
        open();
        beAvailable();
        ask(abe);
        refreshUntilShown(R.id.llAbhyasi);
        take("1", "Do you want to give sitting to Abhyasi. ");
        for (Dialog d : stop()) {
            d.findViewById(R.id.feedback_cancel).performClick();
        }
        settle();

        shadowOf(dashboard).clickMenuItem(R.id.action_past_sittings);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Past sittings", dashboard.getSupportActionBar().getTitle().toString());
        assertEquals(List.of("Abe Abhyasi"), rows());

        // the requester's image: a download that failed does not keep the next one from fetching it
        SubRequests past = (SubRequests) dashboard.getSupportFragmentManager().findFragmentById(R.id.container_body);
        // Nothing listens on port 1, so this download fails.
        past.new DownloadAbhyashiImages().execute("http://127.0.0.1:1/images/" + abe + ".png");
        settle();
        past.new DownloadAbhyashiImages().execute(server.url() + "/images/" + abe + ".png");
        settle();
        // The second download wrote a non-empty file despite the earlier failure.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "SahajConnect/AbhyashiImages/" + abe + ".png").length() > 0);
    }

    // ------------------------------------------------------------------ helpers

    private void open() {
        screen = Robolectric.buildActivity(DashBoardActivity.class, new Intent(app, DashBoardActivity.class)).setup();
        dashboard = screen.get();
        // The first counts have arrived once the one available preceptor shows.
        waitFor(() -> "1".equals(text(R.id.tvPrefects)));
    }

    private void beAvailable() {
        click(R.id.switch_img);
        waitFor(() -> ShadowToast.showedToast("Thank you for being available"));
        settle();
    }

    /** Waits until the work the screen queued in the background, and the work that queues in turn, is done. */
    private static void settle() {
        // Each round waits for everything already queued on the serial executor, then runs the
        // main-thread work that may queue more. Three rounds cover chains that deep.
        for (int round = 0; round < 3; round++) {
            FutureTask<Void> marker = new FutureTask<>(() -> null);
            // A marker runs only after every task queued before it on the serial executor.
            AsyncTask.SERIAL_EXECUTOR.execute(marker);
            waitFor(marker::isDone);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void refreshUntilShown(int id) {
        click(R.id.btnrefresh);
        waitFor(() -> view(id).isShown());
    }

    /** The preceptor becomes available and takes the seeker's new request; the previous sittings show. */
    private int takeSeeker(String seeker) {
        open();
        beAvailable();
        int id = ask(seeker);
        refreshUntilShown(R.id.llSeeker);
        take(null, "Do you want to give sitting to Seeker. ");
        waitFor(() -> shown(R.id.lvSittingList) != null);
        return id;
    }

    /** Enters the number of abhyasis (or null: ticks Seeker), submits and confirms; waits for the list. */
    private void take(String abhyasis, String question) {
        if (abhyasis == null) {
            view(R.id.cbSeeker).performClick();
        } else {
            ((EditText) view(R.id.editNoRequests)).setText(abhyasis);
        }
        click(R.id.submit);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(question, ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Starting goes through the server, so the button text changes later.
        waitFor(() -> "Stop Meditation Session".equals(text(R.id.submit)));
    }

    /** Stops the session through its confirmation; returns the dialogs it opens afterwards. */
    private List<Dialog> stop() {
        click(R.id.submit);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Counted before confirming, so only dialogs opened by the stop are returned.
        int before = ShadowDialog.getShownDialogs().size();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Start Meditation Session".equals(text(R.id.submit)));
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        List<Dialog> opened = new ArrayList<>();
        for (Dialog d : shown.subList(before, shown.size())) {
            // Only alert dialogs still showing are returned. Dismissed ones are left out.
            if (d.isShowing() && d instanceof AlertDialog) {
                opened.add(d);
            }
        }
        return opened;
    }

    /** A sitting given and ended through the other preceptor's calls; returns its request id. */
    private int sittingElsewhere(String requester) {
        int id = ask(requester);
        PreceptorRequest taking = new PreceptorRequest();
        taking.setAppID(other);
        taking.setIsAbhyashi(0);
        taking.setNoOfMembers(1);
        taking.setRequestedOn("15-Mar-2025 09:40");
        assertEquals(1, api.preceptorRequest(app, taking).size());
        PrefectResponceModel ending = new PrefectResponceModel();
        ending.setPreceptorAppId(other);
        ending.setIsForEnd(1);
        ending.setLogDateTime("15-Mar-2025 10:00");
        ending.setReqIdArray(List.of(id));
        // The end call returns the ids of the requests it ended.
        assertEquals(List.of(id), api.PreceptorResponse(app, ending));
        return id;
    }

    /** The last dialog still showing that holds a view with that id, if any. */
    private static Dialog shown(int viewId) {
        // Later matches overwrite earlier ones, so the newest showing dialog wins.
        Dialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(viewId) != null) {
                found = d;
            }
        }
        return found;
    }

    private String abhyasi(String name, String email) {
        return TestBackend.register(server, Constant.ABHYSSI, name, email, "pw");
    }

    /** A requester asks for a sitting now, as YogicFragment sends it; returns the request id. */
    private int ask(String appId) {
        RequestSittingModel m = new RequestSittingModel();
        m.setAbhyashiAppId(appId);
        m.setSittingType("Individual");
        m.setNoOfAbhyashi("0");
        m.setIsNow(1);
        m.setLogDateTime("15-Mar-2025 09:30");
        String answer = api.requestForSitting(app, m);
        // The answer is the id plus a trailing comma: "12," gives 12.
        return Integer.parseInt(answer.substring(0, answer.length() - 1));
    }

    /** Reads the requester's pending messages one by one as the phone does (fetch, acknowledge). */
    private List<String> messagesTo(String appId) {
        List<String> bodies = new ArrayList<>();
        // Stops at the first answer without "GBox". Acknowledging the prefix before "GBox" makes
        // the next fetch return the following message.
        for (String msg = api.getPendingSmS(app, appId); msg.contains("GBox"); msg = api.getPendingSmS(app, appId)) {
            bodies.add(msg.substring(msg.indexOf("GBox")));
            api.sendACKGCM(app, msg.substring(0, msg.indexOf("GBox")));
        }
        return bodies;
    }

    private List<String> rows() {
        RecyclerView rv = (RecyclerView) view(R.id.rv);
        rv.measure(0, 0);
        // A tall enough box that every row is laid out and counted.
        rv.layout(0, 0, 600, 3000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            names.add(((TextView) rv.getChildAt(i).findViewById(R.id.update_name)).getText().toString());
        }
        return names;
    }

    private int ringer() {
        return ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
    }

    private static String title(Dialog dialog) {
        return ((Toolbar) dialog.findViewById(R.id.toolbar)).getTitle().toString();
    }

    private View view(int id) {
        return dashboard.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void click(int id) {
        view(id).performClick();
        // Runs the main-thread work the click posted before the caller reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
