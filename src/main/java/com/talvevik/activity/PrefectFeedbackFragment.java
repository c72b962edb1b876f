/*
 * Builds a list screen from the feedback rows returned by FeedbackDB's
 * getAllLatestFeedbacksForPreceptor, reloading them each time the view is created.
 */
package com.talvevik.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.talvevik.R;
import com.talvevik.adapter.FeedbackAdapter;
import com.talvevik.database.FeedbackDB;
import com.talvevik.database.FeedbackStruct;

import java.util.ArrayList;
import java.util.List;

public class PrefectFeedbackFragment extends Fragment {

    ListView feedbackList;
    FeedbackAdapter adapter;
    List<FeedbackStruct> list = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves attaching the returned view to the fragment manager.
        View view = inflater.inflate(R.layout.fragment_feedback, container, false);
        feedbackList = (ListView) view.findViewById(R.id.feedback_list);

        FeedbackDB mFeedbackDB = FeedbackDB.getInstance(getActivity());
        // The query runs synchronously, so a recreated view shows current database contents.
        list = mFeedbackDB.getAllLatestFeedbacksForPreceptor();

        // The cast throws ClassCastException unless the application object is an App.
        adapter = new FeedbackAdapter(getActivity(), (App) getActivity().getApplication(), list);
        feedbackList.setAdapter(adapter);
        return view;
    }

}
