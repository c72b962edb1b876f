package com.talvevik.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.talvevik.R;
import com.talvevik.adapter.FeedbackAdapter;
import com.talvevik.database.FeedbackDB;
import com.talvevik.database.FeedbackStruct;
import com.talvevik.util.RestApiCall;

import java.util.List;

/**
 * The whole thread of one feedback, from the local table, refreshed with the entries the server
 * has after the latest one stored. Extras: int "feedbackId", int "isFromPreceptor" (the thread is
 * found by these; "requestId" and "HistoryId" are not needed). Threads written by the preceptor.
 */
public class FeedbackHistory extends AppCompatActivity {

    ListView historyList;
    FeedbackAdapter adapter;
    List<FeedbackStruct> list;
    FeedbackDB mFeedbackDB;
    int feedbackId;
    /**
     * Stays 1 when the intent has no "isFromPreceptor" extra.
     */
    protected int isFromPreceptor = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_history);
        InitToolbar("Feedback History");

        // Becomes 0 when the extra is absent.
        feedbackId = getIntent().getIntExtra("feedbackId", 0);
        isFromPreceptor = getIntent().getIntExtra("isFromPreceptor", isFromPreceptor);

        historyList = (ListView) findViewById(R.id.feedback_history_list);
        historyList.setEmptyView(findViewById(R.id.feedback_history_empty));

        mFeedbackDB = FeedbackDB.getInstance(this);
        // Stored rows are shown at once; the server refresh replaces them later.
        list = mFeedbackDB.getFeedbackHistory(feedbackId, isFromPreceptor);

        adapter = new FeedbackAdapter(this, (App) getApplication(), list);
        // History rows are read-only here.
        adapter.setShowEditButton(false);
        historyList.setAdapter(adapter);

        new GetHistory().execute();
    }

    private void InitToolbar(String title) {
        setTitle(title);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Fetches the entries of the thread the server has after the latest one stored here,
     * stores them and shows the thread again.
     */
    class GetHistory extends AsyncTask<Void, Void, List<FeedbackStruct>> {

        @Override
        protected void onPreExecute() {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Fragment prev = getSupportFragmentManager().findFragmentByTag("My custom Dialog");
            if (prev != null)
                ft.remove(prev);
            ft.addToBackStack(null);
            DialogFragment newFragment = new MyCustomDialog();
            newFragment.show(ft, "My custom Dialog");
        }

        @Override
        protected List<FeedbackStruct> doInBackground(Void... params) {
            RestApiCall mRestApiCall = new RestApiCall(FeedbackHistory.this);
            // The largest stored history id is passed, so only later entries are fetched. For
            // example, with 12 stored, entries after 12 are asked for.
            int lastHistoryId = mFeedbackDB.getMaxHistoryId(feedbackId);
            List<FeedbackStruct> newEntries = mRestApiCall.GetFeedbackHstry((App) getApplication(),
                    feedbackId, lastHistoryId, "" + isFromPreceptor);
            // null means the request failed. The table is left untouched and the rows already
            // shown stay.
            if (newEntries == null)
                return null;
            // The placeholder row is dropped only when real entries arrived. An empty answer keeps
            // it.
            if (newEntries.size() > 0)
                mFeedbackDB.deleteDummyRow("" + feedbackId, isFromPreceptor == 1);
            for (int i = 0; i < newEntries.size(); i++) {
                FeedbackStruct mFeedbackStruct = newEntries.get(i);
                // Server times are stored as milliseconds, the same form as existing rows. The
                // adapter is set in onCreate before this task starts.
                mFeedbackStruct.setDateTime(adapter.convertToMillis(mFeedbackStruct.getDateTime()));
                // Update first and insert only when no row matched, so re-fetched entries are not
                // duplicated.
                if (mFeedbackDB.updateRow(mFeedbackStruct) == 0)
                    mFeedbackDB.addRow(mFeedbackStruct);
            }
            // The whole thread is re-read from the table, so the result includes both old and new
            // rows.
            return mFeedbackDB.getFeedbackHistory(feedbackId, isFromPreceptor);
        }

        @Override
        protected void onPostExecute(List<FeedbackStruct> result) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Fragment prev = getSupportFragmentManager().findFragmentByTag("My custom Dialog");
            if (prev != null) {
                if (prev.isVisible()) {
                    DialogFragment newFragment = (DialogFragment) prev;
                    newFragment.dismiss();
                }
                ft.remove(prev);
                ft.commitAllowingStateLoss();
            }
            if (result == null) {
                Toast.makeText(FeedbackHistory.this, "Could not fetch the feedback history from the server",
                        Toast.LENGTH_SHORT).show();
            } else {
                list = result;
                adapter.myDataSetChanged(list);
            }
        }
    }
}
