/*
 * Lists the abhyasi's feedback threads, one row per thread showing its latest entry. The rows are
 * read from FeedbackDB once in onCreate and shown through FeedbackAdapter in abhyasi mode. An
 * empty view replaces the list when there are no threads.
 */
package com.talvevik.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import com.talvevik.R;
import com.talvevik.adapter.FeedbackAdapter;
import com.talvevik.database.FeedbackDB;
import com.talvevik.database.FeedbackStruct;

import java.util.List;

/**
 * Abhyasi's / seeker's feedback list: the latest entry of each of their feedback threads.
 */
public class AbhyashiFeedBack extends AppCompatActivity {

    ListView feedbackList;
    FeedbackAdapter adapter;
    List<FeedbackStruct> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abhyashi_feed_back);
        InitToolbar("Feedback");

        feedbackList = (ListView) findViewById(R.id.abhyashi_feedback_list);
        feedbackList.setEmptyView(findViewById(R.id.abhyashi_feedback_empty));

        FeedbackDB mFeedbackDB = FeedbackDB.getInstance(this);
        // Loaded only here, so new feedback shows up only when the activity is created again.
        list = mFeedbackDB.getAllLatestFeedbacksForAbhyashi();

        // The cast requires the application class declared for the app to be App.
        adapter = new FeedbackAdapter(this, (App) getApplication(), list);
        adapter.setIsAbshyasi(true);
        feedbackList.setAdapter(adapter);
    }

    private void InitToolbar(String title) {
        setTitle(title);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar's back arrow behaves like the system Back key.
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
