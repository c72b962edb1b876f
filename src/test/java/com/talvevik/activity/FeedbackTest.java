package com.talvevik.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.StrictMode;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talvevik.R;
import com.talvevik.TestBackend;
import com.talvevik.database.FeedbackDB;
import com.talvevik.database.FeedbackStruct;
import com.talvevik.model.FeedBackModel;
import com.talvevik.model.PreceptorRequest;
import com.talvevik.model.PrefectResponceModel;
import com.talvevik.model.RequestSittingModel;
import com.talvevik.util.Constant;
import com.talvevik.util.RestApiCall;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import gingerbox.GingerBoxServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Feedback lists, history and editing. Each test first runs a real sitting on the stand-in (requested,
 * taken, ended), then feedback is sent and stored in FeedbackDB the way TimerFragment (abhyasi) and
 * PrefectRequestsFragment (preceptor) do it (the local table first cleared, as a sign-in does).
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    private final App app = (App) RuntimeEnvironment.getApplication();
    private GingerBoxServer server;
    private RestApiCall api;
    private String preceptor, abhyasi;
    private int sitting;

    @Before
    public void sittingTakenAndEnded() {
        server = TestBackend.start(app);
        api = new RestApiCall(app);
        // FeedbackDB is a singleton kept between tests; clearing it leaves only this test's rows.
        FeedbackDB.getInstance(app).deleteDB();
        preceptor = TestBackend.register(server, Constant.PREFECT, "Pia Prefect", "pia@example.org", "pw-p");
        abhyasi = TestBackend.register(server, Constant.ABHYSSI, "Abe Abhyasi", "abe@example.org", "pw-a");

        TestBackend.setAvailable(server, preceptor);
        RequestSittingModel request = new RequestSittingModel();
        request.setAbhyashiAppId(abhyasi);
        request.setSittingType("Individual");
        request.setNoOfAbhyashi("1");
        request.setIsNow(1);
        request.setLogDateTime(now());
        String answer = api.requestForSitting(app, request);
        // The last character of the answer is dropped before parsing, so "17," gives 17.
        sitting = Integer.parseInt(answer.substring(0, answer.length() - 1));
        PreceptorRequest take = new PreceptorRequest();
        take.setAppID(preceptor);
        take.setIsAbhyashi(1);
        take.setNoOfMembers(1);
        take.setRequestedOn(now());
        assertEquals(1, api.preceptorRequest(app, take).size());
        PrefectResponceModel end = new PrefectResponceModel();
        end.setPreceptorAppId(preceptor);
        end.setIsForEnd(1);
        end.setLogDateTime(now());
        // The request is ended by id. The answer lists the ids that were ended, here just this
        // one.
        end.setReqIdArray(Collections.singletonList(sitting));
        assertEquals(Collections.singletonList(sitting), api.PreceptorResponse(app, end));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void preceptorEditsAFeedbackAndSeesItsThread() {
        int thread = preceptorFeedback("Deep sitting");
        FeedBack screen = openFromDashboard(R.id.prefect_feedback, FeedBack.class);
        View row = firstRow((ListView) screen.findViewById(R.id.feedback_list));
        assertEquals("1", text(row, R.id.feedback_no));
        // The list row shows today's date as dd/MM/yyyy in the default time zone.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), text(row, R.id.feedback_text));

        Dialog dialog = openEditDialog(row);
        EditText edit = (EditText) dialog.findViewById(R.id.feedback_dialog_edit);
        assertEquals("Deep sitting", edit.getText().toString());
        edit.setText("Deep sitting, very still");
        dialog.findViewById(R.id.feedback_submit).performClick();
        // The edit is sent in the background. The success toast marks its end, and the dialog must
        // be closed by then.
        TestBackend.waitFor(() -> "Success!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        // The progress dialog shown while sending must be dismissed too.
        assertFalse("progress still shown", ShadowDialog.getLatestDialog().isShowing());
        // The thread now holds the first text and the edit, with the edit at index 1.
        List<FeedbackStruct> onServer = api.GetFeedbackHstry(app, thread, 0, "1");
        assertEquals(2, onServer.size());
        assertEquals("Deep sitting, very still", onServer.get(1).getFeedBack());

        row.performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(FeedbackHistory.class.getName(), next.getComponent().getClassName());
        // The thread id travels to the history screen as "feedbackId".
        assertEquals(thread, next.getIntExtra("feedbackId", 0));
        FeedbackHistory history = Robolectric.buildActivity(FeedbackHistory.class, next).setup().get();
        assertEquals(Arrays.asList("Deep sitting", "Deep sitting, very still"), thread(history));
    }

    @Test
    public void editingRefusesAnEmptyOrUnchangedText() {
        int thread = preceptorFeedback("Deep sitting");
        FeedBack screen = openFromDashboard(R.id.prefect_feedback, FeedBack.class);
        Dialog dialog = openEditDialog(firstRow((ListView) screen.findViewById(R.id.feedback_list)));
        EditText edit = (EditText) dialog.findViewById(R.id.feedback_dialog_edit);

        // An empty text and the unchanged text each get a toast. Nothing is sent, and the dialog
        // stays open.
        edit.setText("");
        dialog.findViewById(R.id.feedback_submit).performClick();
        assertEquals("Please enter a feedback", ShadowToast.getTextOfLatestToast());
        edit.setText("Deep sitting");
        dialog.findViewById(R.id.feedback_submit).performClick();
        assertEquals("Please make some change in the feedback", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        // The server thread still holds only the first text.
        assertEquals(1, api.GetFeedbackHstry(app, thread, 0, "1").size());
    }

    @Test
    public void abhyasiSeesLatestFeedbackAndTheThreadFromTheServer() {
        int thread = abhyasiFeedback("Felt calm");
        // an edit of the same thread made on another phone: only the server has it
        FeedBackModel edit = feedback(abhyasi, "0", "" + thread, "Felt calm, slept well");
        // Sending into an existing thread answers with that thread's id.
        assertEquals("" + thread, api.sendFeedback(app, edit));

        AbhyashiFeedBack screen = openFromDashboard(R.id.abhyashi_feedback, AbhyashiFeedBack.class);
        View row = firstRow((ListView) screen.findViewById(R.id.abhyashi_feedback_list));
        assertEquals("Pia Prefect", text(row, R.id.Abyasi_name));
        // The abhyasi's rows show no edit button.
        assertEquals(View.GONE, row.findViewById(R.id.feedback_img).getVisibility());

        row.performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(AbhyashiFeedBackHistory.class.getName(), next.getComponent().getClassName());
        // Opened from the abhyasi's list, the history is marked as not from the preceptor.
        assertEquals(0, next.getIntExtra("isFromPreceptor", -1));
        AbhyashiFeedBackHistory history = Robolectric.buildActivity(AbhyashiFeedBackHistory.class, next).setup().get();
        assertEquals(Arrays.asList("Felt calm", "Felt calm, slept well"), thread(history));
        // No toast means the fetch from the server raised no error.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackListsCloseTheirCursors() {
        List<String> leaks = Collections.synchronizedList(new ArrayList<>());
        // Reports SQLite objects such as cursors that are finalized without being closed, on the
        // reporting thread itself.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects()
                .penaltyListener(Runnable::run, v -> leaks.add(v.getMessage())).build());
        abhyasiFeedback("Felt calm");
        firstRow((ListView) openFromDashboard(R.id.abhyashi_feedback, AbhyashiFeedBack.class)
                .findViewById(R.id.abhyashi_feedback_list));
        preceptorFeedback("Deep sitting");
        firstRow((ListView) openFromDashboard(R.id.prefect_feedback, FeedBack.class).findViewById(R.id.feedback_list));
        // Repeated collections and finalization make an unclosed cursor get finalized, and so
        // reported, before the check.
        for (int i = 0; i < 3; i++) {
            System.gc();
            System.runFinalization();
        }
        // Reset so the leak detection does not carry over into later tests.
        StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
        // Only reports mentioning "Feedbacks" count. Leaks from other code are ignored.
        leaks.removeIf(m -> !m.contains("Feedbacks"));
        assertEquals(Collections.emptyList(), leaks);
    }

    // ------------------------------------------------------------------ helpers

    /** The feedback button of the dashboard's first page (Conduct / Seek Meditation) opens the list. */
    private <T extends Activity> T openFromDashboard(int button, Class<T> screen) {
        DashBoardActivity dashboard = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        dashboard.findViewById(button).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** The preceptor's feedback after the sitting, sent and stored as PrefectRequestsFragment does. */
    private int preceptorFeedback(String text) {
        TestBackend.logIn(app, preceptor, "pia@example.org", Constant.PREFECT);
        // Login.rollId is set as well as the prefs, since the screens read the static value.
        Login.rollId = Constant.PREFECT;
        FeedbackStruct row = sent(feedback(preceptor, "1", "0", text));
        // updateRowByRequestId returns the rows changed. With none for this sitting, a new row is
        // added.
        if (FeedbackDB.getInstance(app).updateRowByRequestId(row) < 1) {
            FeedbackDB.getInstance(app).addRow(row);
        }
        return row.getFeedbackId();
    }

    /** The abhyasi's feedback after the sitting, sent and stored as TimerFragment does. */
    private int abhyasiFeedback(String text) {
        TestBackend.logIn(app, abhyasi, "abe@example.org", Constant.ABHYSSI);
        Login.rollId = Constant.ABHYSSI;
        FeedbackStruct row = sent(feedback(abhyasi, "0", "0", text));
        row.setPreceptorName("Pia Prefect");
        FeedbackDB.getInstance(app).addRow(row);
        return row.getFeedbackId();
    }

    private FeedBackModel feedback(String appId, String fromPreceptor, String parent, String text) {
        FeedBackModel m = new FeedBackModel();
        m.setRequestId("" + sitting);
        m.setLogDateTime(now());
        m.setFeedback(text);
        m.setAppID(appId);
        m.setIsFromPreceptor(fromPreceptor);
        // Parent "0" starts a new thread. A thread id adds an entry to that thread.
        m.setParentFeedbackID(parent);
        return m;
    }

    /** Sends the feedback; returns the local row the app stores for it (the thread id from the answer). */
    private FeedbackStruct sent(FeedBackModel m) {
        String thread = api.sendFeedback(app, m);
        FeedbackStruct row = new FeedbackStruct();
        row.setRequestId(sitting);
        row.setDateTime("" + System.currentTimeMillis());
        row.setAbhyashiAppId(m.getAppID());
        row.setIsFromPreceptor(m.getIsFromPreceptor());
        row.setIsInServer("1");
        row.setFeedBack(m.getFeedback());
        // The answer must be the numeric thread id, or parsing throws.
        row.setFeedbackId(Integer.parseInt(thread));
        row.setPreceptorAppId("");
        // History id 0 marks a row stored locally, which fromServer uses to tell it from fetched
        // entries.
        row.setFeedbackHstryId(0);
        return row;
    }

    private static String now() {
        // For example "dd-MMM-yyyy HH:mm" in UTC, with the month abbreviated in English.
        SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy HH:mm", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    private static View firstRow(ListView list) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(0, 0);
        // Measuring and laying out at 600×2000 px makes the ListView create row views. Exactly one
        // row is expected.
        list.layout(0, 0, 600, 2000);
        assertEquals(1, list.getAdapter().getCount());
        return list.getChildAt(0);
    }

    private static Dialog openEditDialog(View row) {
        row.findViewById(R.id.feedback_img).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** The texts the history screen shows once its fetch from the server is done, sorted. */
    private static List<String> thread(FeedbackHistory history) {
        final ListView list = (ListView) history.findViewById(R.id.feedback_history_list);
        // Waits until no local row is left, so the list shows what the server returned.
        TestBackend.waitFor(() -> fromServer(list));
        list.measure(0, 0);
        list.layout(0, 0, 600, 2000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(text(list.getChildAt(i), R.id.feedback_text));
        }
        // Sorted, so the comparison does not depend on the order the server returns entries.
        Collections.sort(texts);
        return texts;
    }

    /** Whether every entry shown came from the server (rows stored before the fetch have no history id). */
    private static boolean fromServer(ListView list) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((FeedbackStruct) list.getAdapter().getItem(i)).getFeedbackHstryId() == 0) {
                return false;
            }
        }
        return true;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
