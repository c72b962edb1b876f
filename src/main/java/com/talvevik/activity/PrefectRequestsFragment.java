package com.talvevik.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvevik.R;
import com.talvevik.adapter.FinalSittingAdapter;
import com.talvevik.adapter.PreviousSittingAdapter;
import com.talvevik.adapter.RequestsAdapter;
import com.talvevik.database.FeedbackDB;
import com.talvevik.database.FeedbackStruct;
import com.talvevik.database.SittingRequestDatabase;
import com.talvevik.database.SittingRequestInfoStruct;
import com.talvevik.model.FeedBackModel;
import com.talvevik.model.FinalSittingArrayModel;
import com.talvevik.model.FinalSittingModel;
import com.talvevik.model.PreceptorRequest;
import com.talvevik.model.PrefectAvailableModel;
import com.talvevik.model.PrefectResponceModel;
import com.talvevik.model.RequestCounts;
import com.talvevik.util.CallHelper;
import com.talvevik.util.Constant;
import com.talvevik.util.DeBug;
import com.talvevik.util.RestApiCall;
import com.talvevik.util.SeekerSittingTime;
import com.talvevik.util.Utility;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One object takes row clicks from RequestsAdapter, toggles from FinalSittingAdapter and clicks
 * from the four views wired in initializeControls.
 */
public class PrefectRequestsFragment extends Fragment implements RequestsAdapter.MyClickListener,
        FinalSittingAdapter.ToggleListener, View.OnClickListener {

    /**
     * Colours of the round availability switch: green while the preference "available" is 1, red
     * while it is 0. They are applied in checkPrefectAvailable and in setAvailable.onPostExecute.
     */
    final String colorGreen = "#7ABE67";
    final String colorRed = "#FF2A2A";
    /**
     * Name of the private preferences file that holds session state (sittingsStarted, prefectTime,
     * available) and login values (iStudId, ROLE_ID).
     */
    public static final String PREFS_NAME = "MyPrefsFile";
    /**
     * Static, so it outlives this fragment instance and is shared by every instance.
     * LongOperation's stop path appends each sitting the server confirmed as ended.
     * showIsFinalSittingList, onToggle and PostSeekerFinalSittings read it, and showFeedbackDialog
     * clears it right after creating its dialogs.
     */
    static final List<SittingRequestInfoStruct> tempList = new ArrayList<SittingRequestInfoStruct>();
    /**
     * Not-started rows from getDataByStarted(0), and the data shown by sittingRequestAdapter.
     * Tasks replace this reference, so every replacement needs a following myDatasetChange before
     * the screen shows it.
     */
    List<SittingRequestInfoStruct> listSittingRequestInfoStruct;
    /**
     * LongOperation.doInBackground declares a local list with the same name, so the assignments
     * inside that method go to the local and leave this static field untouched.
     */
    static ArrayList<SittingRequestInfoStruct> mSittingRequestInfoStructList = new ArrayList<>();
    /**
     * Static and reassigned in every onCreateView, so it points at the RecyclerView of the most
     * recently created view.
     */
    public static RecyclerView rvSittingRequests;
    /**
     * Static adapter over listSittingRequestInfoStruct, rebuilt in each onCreateView and refreshed
     * with myDatasetChange after list changes.
     */
    public static RequestsAdapter sittingRequestAdapter;
    SittingRequestInfoStruct mSittingRequestInfoStruct = null;
    String updateName = "";
    String sittinType = "";
    String feedBackText = "";
    /**
     * Written by the stop-confirmation dialog. It becomes false when no row has isSelected 1, and
     * the dialog's OK button then does nothing.
     */
    static boolean anySelected = true;
    private LinearLayout requests, requestLayout, llAbhyasi, llSeeker;
    /**
     * Round availability switch. It is made unclickable while a session shows as running, so
     * availability cannot be toggled during a session.
     */
    CircleButton switchie;
    boolean isStoped = true;
    boolean isStarting = true;
    private EditText noOfSittings;
    private CheckBox cbSeeker;
    /**
     * Opened in onCreateView before anything reads it. Tasks read sittingsStarted from here on
     * each use, not from a field, so they see the value last committed.
     */
    public SharedPreferences settings;
    /**
     * Static editor shared by all instances. Every write in this class is followed by commit(),
     * which writes synchronously, including from AsyncTask background threads.
     */
    public static SharedPreferences.Editor editor;
    /**
     * Mirrors the preference "available" (1 gives true). It is set in checkPrefectAvailable and
     * flipped in setAvailable.onPostExecute only after the server answers 1.
     */
    Boolean available;
    Button btnSeeker, btnAbhyasi, btnStartOrStop, feedback;
    ImageButton btnrefresh;
    TextView tvPrefects, tvAbhyasiRequests, tvSeekerRequests;
    /**
     * Request counts from the server. It stays null until checkRequestsAndPrefects or
     * checkSittingsAvailable completes its background step, and switchToRequestLayouts(true)
     * dereferences it.
     */
    RequestCounts rCounts;
    /**
     * Static flag. It is true from LongOperation.onPreExecute until the end of its onPostExecute,
     * and marks that a start or stop call is in flight.
     */
    public static boolean processingRequest = false;
    /**
     * Previous sittings of the seeker last looked up by GetSeekerSittings. LongOperation's stop
     * path reads it to decide whether to ask for final-sitting marks.
     */
    ArrayList<SeekerSittingTime> seekerSittingTimeList = new ArrayList<SeekerSittingTime>();
	 /**
	  * Text returned by getSittingCountAfterFinal for that seeker. GetSeekerSittings writes it on
	  * the worker thread, before onPostExecute builds the dialog that displays it.
	  */
	 String seekerSittingCount = null;
    int hour;
    int mDay;
    int mMonth;
    int mYear;
    int minute;
    int second;
    List<SittingRequestInfoStruct> finalSittingList = new ArrayList<>();
    final String LocalPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SahajConnect/AbhyashiImages/";
    List<String> imagePaths = new ArrayList<>();
	 
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.requests_recycle, container, false);

        // Preferences and the static editor are bound first, because checkPrefectAvailable reads
        // "available" from them.
        settings =getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = settings.edit();
        initializeControls(v);
        // Must run after initializeControls: it recolours switchie, enables or disables
        // btnStartOrStop and hides the count form, all of which are found there.
        checkPrefectAvailable();
        // A fixed size tells RecyclerView that adapter changes do not resize the view itself, so
        // it skips relaying itself out on each change.
        rvSittingRequests.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        rvSittingRequests.setLayoutManager(llm);

        requests = (LinearLayout) v.findViewById(R.id.requests);
        if (requests.getVisibility() != View.VISIBLE)
            requests.setVisibility(View.VISIBLE);

        // Needed for onCreateOptionsMenu to be called, which adds requests_menu with the
        // past-sittings action.
        setHasOptionsMenu(true);

        // Copies the login values into Login's static fields. Tasks below send Login.iStudId to
        // the server, and ROLE_ID falls back to Constant.ABHYSSI when it is absent.
        Login.iStudId = settings.getString("iStudId", "");
        Login.rollId = settings.getInt("ROLE_ID", Constant.ABHYSSI);

        SittingRequestDatabase mSittingRequestDatabase = SittingRequestDatabase
                .getInstance(getActivity());

        // Rows with started 0 form the adapter's first data set; tasks and broadcasts reload the
        // same query later.
        listSittingRequestInfoStruct = mSittingRequestDatabase.getDataByStarted(0);

        sittingRequestAdapter = new RequestsAdapter(listSittingRequestInfoStruct, getContext());
        rvSittingRequests.setAdapter(sittingRequestAdapter);

        // Row taps come back to onItemClick with the adapter position and the tapped child view.
        sittingRequestAdapter.setOnItemClickListener(this);


         // "sittings status" is only read here and defaults to -1. A stored 0 gives the Stop label
         // just as sittingsStarted true does, and either one locks the availability switch.
         boolean settingsStarted = settings.getBoolean("sittingsStarted", false);
         int status = settings.getInt("sittings status", -1);
         
        if (settingsStarted || status == 0) {
            btnStartOrStop.setText("Stop Meditation Session");
            switchie.setClickable(false);
        } else {
            btnStartOrStop.setText("Start Meditation Session");
            rvSittingRequests.setEnabled(true);
            switchie.setClickable(true);
        }

        // Shows the request list instead of the count form. The form appears only later, from
        // checkSittingsAvailable or the broadcast, once requests exist.
        switchToRequestLayouts(false);
        
        if (settingsStarted || !listSittingRequestInfoStruct.isEmpty()) {
            switchToRequestLayouts(false);
        }

        // Ask for feedback on sittings that still have none
        List<SittingRequestInfoStruct> list = mSittingRequestDatabase.getDataByStartedForFeedback(0);

        // Opens one feedback dialog for each row getDataByStartedForFeedback(0) returns, all shown
        // at once, so several can stack. Rows whose request id is 0 get no dialog.
        int size = list.size();
        for (int i = 0; i < size; i++) {
            SittingRequestInfoStruct mInfoStruct = list.get(i);
            // postion and id are copied on each pass, so every dialog's listeners keep their own
            // row while the loop moves on.
            int postion = i;
            int id = mInfoStruct.getReqId();
            String name = mInfoStruct.getName();
            if(id == 0) {
                continue;
            }
            View dialogView = inflater.inflate(R.layout.feedback_dialog, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            Button submit = (Button) dialogView.findViewById(R.id.feedback_submit);
            Button cancel = (Button) dialogView.findViewById(R.id.feedback_cancel);
            final EditText feedback = (EditText) dialogView.findViewById(R.id.feedback_dialog_edit);
            Toolbar mToolbar = (Toolbar) dialogView.findViewById(R.id.toolbar);
            mToolbar.setTitleTextColor(Color.parseColor("#FFFFFF"));
            mToolbar.setTitle(name + " Feedback");

            // feedBackText is a shared field, so each dialog starts with the text last submitted
            // from any feedback dialog; it is empty at first.
            feedback.setText(feedBackText);
            builder.setView(dialogView);
            builder.setCancelable(true);
            final Dialog dialog = builder.create();
            // ADJUST_RESIZE resizes the dialog window when the soft keyboard opens, so the
            // keyboard does not cover the input.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            dialog.show();

            submit.setOnClickListener(new View.OnClickListener() {
                int postionn = postion;
                String reqId = "" + id;

                @Override
                public void onClick(View arg0) {
                    // When offline, the click only shows a toast and the dialog stays open.
                    // SendFeedback receives the request id, the current millis, the text, the row
                    // position and an empty name. It dismisses this dialog only when the server
                    // accepts.
                    if (Utility.isConnected(getActivity())) {
                        feedBackText = feedback.getText().toString();
                        new SendFeedback(dialog).execute(reqId
                                , String.valueOf(Calendar.getInstance()
                                .getTimeInMillis())
                                , feedBackText, postionn + "", "");

                    } else {
                        Utility.noInternetToast(getActivity());
                    }
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                Dialog dialogue = dialog;
                int postionn = postion;

                @Override
                public void onClick(View arg0) {
                    // Cancel clears the per-position "reqid" and "name" preference entries. It
                    // also sets the row's feedback status to 1, the same update SendFeedback makes
                    // after a successful send.
                    editor.putString("reqid" + postionn, "");
                    editor.putString("name" + postionn, "");
                    editor.commit();
                    mSittingRequestDatabase.updateFeedbackStatusStatus( id + "", 1);
                    dialogue.dismiss();
                }
            });


        }

        // Both receivers are removed in onDestroy. "custom-event-name" carries whichdata, which
        // chooses between reloading the list and checking for requests; "ImageChanged" only
        // redraws rows.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,
                new IntentFilter("custom-event-name"));
        
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mImageStatusReceiver,
                new IntentFilter("ImageChanged"));

        Constant.isRunning = true;

        // Starts the count fetch. That task chains checkSittingsAvailable when the preceptor is
        // available and no session runs.
        refreshRequests();

        return v;
    }


    /**
     * Applies the stored availability without a network call. "available" defaults to 0, so a
     * fresh install shows a red switch, a disabled start button and the list. A stored 1 gives
     * green and enables start.
     */
    private void checkPrefectAvailable(){
        if(settings.getInt("available", 0) == 0 ){
            switchie.setColor(Color.parseColor(colorRed));
            btnStartOrStop.setEnabled(false);
            switchToRequestLayouts(false);
            available = false;
        }else{
            switchie.setColor(Color.parseColor(colorGreen));
            btnStartOrStop.setEnabled(true);
            available = true;
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the ids registered in initializeControls; a click from any other view does
        // nothing.
        int id = v.getId();
        switch (id) {
            case R.id.submit:
                startOrStopSittings();
                break;
            case R.id.switch_img:
                setPrefectAvailability();
                break;
            case R.id.btnrefresh:
                refreshRequests();
                break;
            case R.id.prefect_feedback:
                startActivity(new Intent(getActivity(), FeedBack.class));
                break;
        }

    }

    private void refreshRequests(){
        // Uses execute(), which on the default serial executor queues behind other execute()
        // tasks. setAvailable and LongOperation use THREAD_POOL_EXECUTOR and run alongside them.
        new checkRequestsAndPrefects().execute();
    }

    /**
     * Sends the opposite of the current state: 1 when available is false, 0 when it is true. The
     * local flag and colour change only in setAvailable.onPostExecute, after the server replies 1.
     */
    private void setPrefectAvailability() {
        if (Utility.isConnected(getActivity())) {
            if (!available) {
                new setAvailable().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
            } else {
                new setAvailable().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
            }
        } else {
            Utility.noInternetToast(getActivity());
        }
    }

    /**
     * Routes the clicks of switchie, feedback, btnrefresh and btnStartOrStop to this fragment.
     * noOfSittings, cbSeeker and the three count labels are looked up inside requestLayout, so
     * that layout must contain them.
     */
    private void initializeControls(View v) {
        rvSittingRequests = (RecyclerView) v.findViewById(R.id.rv);
        btnStartOrStop = (Button) v.findViewById(R.id.submit);
        feedback = (Button) v.findViewById(R.id.prefect_feedback);
        switchie = (CircleButton) v.findViewById(R.id.switch_img);
        btnrefresh = (ImageButton) v.findViewById(R.id.btnrefresh);
        switchie.setOnClickListener(this);
        feedback.setOnClickListener(this);
        btnrefresh.setOnClickListener(this);
        btnStartOrStop.setOnClickListener(this);

        requestLayout = (LinearLayout) v.findViewById(R.id.layoutRequest);
        llAbhyasi = (LinearLayout) v.findViewById(R.id.llAbhyasi);
        llSeeker = (LinearLayout) v.findViewById(R.id.llSeeker);

        noOfSittings = (EditText) requestLayout.findViewById(R.id.editNoRequests);
        cbSeeker = (CheckBox) requestLayout.findViewById(R.id.cbSeeker);
        tvPrefects = (TextView) requestLayout.findViewById(R.id.tvPrefects);
        tvAbhyasiRequests = (TextView) requestLayout.findViewById(R.id.tvAbhyasiRequests);
        tvSeekerRequests = (TextView) requestLayout.findViewById(R.id.tvSeekerRequests);
    }

    /**
     * Picks one of two paths from sittingsStarted. With no session, it validates the form and
     * confirms through showStatusDialog. With a session, it lists the selected rows and confirms
     * stopping. When offline, only a toast appears.
     */
    private void startOrStopSittings() {

        if (Utility.isConnected(getActivity())) {

            boolean settingsStarted = settings.getBoolean("sittingsStarted", false);
            if (!settingsStarted) {
                String noofAbh = noOfSittings.getText().toString();
                // An empty number is accepted only when Seeker is ticked. A ticked Seeker wins
                // over any typed number and always asks for one sitting, as showStatusDialog(0,
                // 1). Otherwise the text goes through Integer.parseInt; for example "3" gives
                // showStatusDialog(1, 3).
                if (noofAbh.isEmpty() && !cbSeeker.isChecked()) {
                    Toast.makeText(getActivity(), "Please select either Seeker or enter number of Abhyasi!", Toast.LENGTH_SHORT).show();
                } else {
                    if (cbSeeker.isChecked())
                        showStatusDialog(0, 1);
                    else
                        showStatusDialog(1, Integer.parseInt(noofAbh));
                }

            } else {
            	
                AlertDialog.Builder bldr = new AlertDialog.Builder(getActivity());
                bldr.create();
                bldr.setTitle("Are You Sure You Want to Stop the Meditation Session? ");
                String s = "";
                // Adds one block per row with isSelected 1: its name, then its sitting type. If no
                // row is selected, s stays empty, which changes the title and sets anySelected to
                // false.
                for (int i = 0; i < listSittingRequestInfoStruct.size(); i++) {

                    if (listSittingRequestInfoStruct.get(i).getIsSelected() == 1) {
                        s += "\n" + listSittingRequestInfoStruct.get(i).getName() + "\n" + listSittingRequestInfoStruct.get(i).getSitting_type() + "\n";

                    }
                }
                anySelected = true;
                if (s.equalsIgnoreCase("")) {
                    bldr.setTitle("You have not selected any Abhyasi!!");
                    anySelected = false;

                }
                bldr.setMessage(s);

                bldr.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With nothing selected, OK closes the dialog without a call. The started
                        // flag is read again at click time: false sends LongOperation 0 (start),
                        // true sends 1 (stop). Both run on THREAD_POOL_EXECUTOR.
                        if (anySelected) {
                            Calendar calendar = Calendar.getInstance();
                            calendar.set(mYear, mMonth, mDay, hour, minute);
                            DateFormat formatter1 = new SimpleDateFormat("dd-MMM-yyyy HH:mm");
                            formatter1.format(calendar.getTime())
                                    .toString();
                            boolean settingsStarted = settings.getBoolean("sittingsStarted", false);
                            if (!settingsStarted) {
                                new LongOperation(getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
                                isStoped = false;
                            } else {
                                new LongOperation(getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
                                isStoped = true;
                            }
                        }
                    }
                });

                bldr.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });
                bldr.show();
            }
        } else {
            Utility.noInternetToast(getActivity());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.requests_menu, menu);
    }

    /**
     * Returns true for every item, so each item counts as handled; only action_past_sittings does
     * anything.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_past_sittings) {
            displayPastSittings();
        }

        return true;
    }

    /**
     * Replaces whatever is in container_body with SubRequests. No back-stack entry is added, so
     * Back does not undo this transaction.
     */
    private void displayPastSittings() {
        Fragment fragment = null;
        fragment = new SubRequests();
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container_body, fragment);
        fragmentTransaction.commit();
    }


    @Override
    public void onItemClick(int position, View v) {
        // The tapped child decides the action. tvPreviousSittings and imageView have their own
        // branches. A tap anywhere else on a row with isSeeker 1 fetches that seeker's previous
        // sittings; for other rows it does nothing.
        long id = v.getId();
        if (id == R.id.tvPreviousSittings) {
        } else if (id == R.id.imageView) {
            displayProfilePick(position);
        } else {
        	SittingRequestInfoStruct sris = listSittingRequestInfoStruct.get(position);
            if(sris.getIsSeeker() == 1){
            	getPreviousSitting(sris);
            }
        }
    }

    /**
     * The server is queried by the row's abhyasi id; the name only titles the result dialog.
     */
    private void getPreviousSitting(SittingRequestInfoStruct p_objSittingRequest){
    	 if (Utility.isConnected(getActivity())) {
             new GetSeekerSittings(p_objSittingRequest.getName()).execute(p_objSittingRequest.getAbhyasi_id()+"");
         } else {
             Utility.noInternetToast(getActivity());
         }
    }
    
    private void displayProfilePick(int position) {
    }

    /**
     * Shows the fetched dates in a RecyclerView inside a dialog. The count line appears only when
     * seekerSittingCount is neither empty nor "0", and TextUtils.isEmpty also treats null as
     * empty.
     */
    private void showPreviousSittingDates(String p_seekerName , ArrayList<SeekerSittingTime> responce){

    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    	LayoutInflater inflater = getActivity().getLayoutInflater();
    	View view = inflater.inflate(R.layout.previoussitting_dialog, null);
    	TextView tvSeekerName = (TextView)view.findViewById(R.id.tvSeekerName);
    	TextView tvTotalSittings = (TextView)view.findViewById(R.id.tvTotalSittings);
    	
    	RecyclerView recyclerView = (RecyclerView)view.findViewById(R.id.lvSittingList);
    	
    	tvSeekerName.setText(p_seekerName);
    	
    	PreviousSittingAdapter psAdapter = new PreviousSittingAdapter(responce,getActivity());
    	if(!TextUtils.isEmpty(seekerSittingCount) && !"0".equalsIgnoreCase(seekerSittingCount)){
    		tvTotalSittings.setVisibility(View.VISIBLE);
    		tvTotalSittings.setText("Seeker has taken sitting " + seekerSittingCount + " times after final sitting.");
    	}
    	
    	LinearLayoutManager llm = new LinearLayoutManager(getActivity());
    	recyclerView.setAdapter(psAdapter);
    	recyclerView.setLayoutManager(llm);
    	builder.setView(view);
    	builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
    	
    	AlertDialog dialog = builder.create();
    	dialog.show();
    }

    @Override
    public void onDestroy() {
        // Removes both local receivers registered in onCreateView before the base class tears
        // down.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mImageStatusReceiver);
        super.onDestroy();
    }
    
    
    /**
     * Local-broadcast handler. A missing whichdata counts as 0, which reloads the not-started
     * rows. If no session runs, it deletes them all from the database, reloads, resets the Start
     * label, unlocks the switch and refreshes the counts; during a session it keeps the Stop
     * label. The message extra is only logged.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            int data = intent.getIntExtra("whichdata", 0);
            DeBug.ShowLogD("receiver", "Got message: " + message);
            if (data == 0) {
                SittingRequestDatabase mSittingRequestDatabase = SittingRequestDatabase
                        .getInstance(getActivity());
                listSittingRequestInfoStruct = mSittingRequestDatabase.getDataByStarted(0);
                boolean settingsStarted = settings.getBoolean("sittingsStarted", false);
                if (!settingsStarted) {
                    for (SittingRequestInfoStruct sittingRequestInfoStruct : listSittingRequestInfoStruct) {
                        mSittingRequestDatabase.deleteDoc(sittingRequestInfoStruct);

                    }

                    listSittingRequestInfoStruct = mSittingRequestDatabase.getDataByStarted(0);
                    btnStartOrStop.setText("Start Meditation Session");
                    switchie.setClickable(true);
                    new checkRequestsAndPrefects().execute();

                } else {
                    btnStartOrStop.setText("Stop Meditation Session");
                    switchie.setClickable(false);
                }
                sittingRequestAdapter.myDatasetChange(listSittingRequestInfoStruct);
            } else {
                boolean settingsStarted = settings.getBoolean("sittingsStarted", false);
                // Any other whichdata reveals the count form only when available is 1 and no
                // session runs. switchToRequestLayouts(true) dereferences rCounts, so a count
                // fetch must have completed before this path runs.
                if (settings.getInt("available", 0) == 1 && !settingsStarted) {
                    btnStartOrStop.setEnabled(true);
                    switchToRequestLayouts(true);
                    new checkSittingsAvailable().execute();
                }
            }
        }
    };

    // check available peoples for sittings
    private class checkRequestsAndPrefects extends AsyncTask<String, Void, Integer> {
        /**
         * Blocking "Loading..." dialog shown during the fetch and closed in onPostExecute.
         */
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(getActivity());
            dialog.setMessage("Loading...");
            dialog.show();
        }

        @Override
        protected Integer doInBackground(String... arg0) {

            RestApiCall call = new RestApiCall(getActivity());
            String appId = settings.getString("iStudId", "");

            App app = ((App) getActivity().getApplication());
            availablePrefects = call.getNoOfPrefect(app, appId);
            rCounts = call.getNoOfRequests(app, appId);

            DeBug.ShowLog("Counts", rCounts.getAbhyashi() + " : " + rCounts.getSeeker());

            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
            // Fills the three count labels, then runs a follow-up checkSittingsAvailable only when
            // the preceptor is available and no session is active.
            setAvailability();
            boolean settingsStarted = settings.getBoolean("sittingsStarted", false);

            if (available && !settingsStarted) {
                new checkSittingsAvailable().execute();
            }
        }
    }

    // check if any one can give sitting
    class checkSittingsAvailable extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {

            if (getActivity() != null) {
                RestApiCall apiCall = new RestApiCall(getActivity());
                String result = apiCall.checkSittingsAvailable(((App) getActivity().getApplication()),
                        Login.iStudId);
                String appId = settings.getString("iStudId", "");

                App app = ((App) getActivity().getApplication());
                availablePrefects = apiCall.getNoOfPrefect(app, appId);
                rCounts = apiCall.getNoOfRequests(app, appId);

                boolean settingsStarted = settings.getBoolean("sittingsStarted", false);

                if (!TextUtils.isEmpty(result) && TextUtils.isDigitsOnly(result) && !settingsStarted)
                    return Integer.parseInt(result);
            }

            return -1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // The count form shows only for a positive count while "available" is 1; a reply of
            // "2" gives 2 and enables start. A count of 0 or -1, or an unavailable preceptor,
            // disables start, shows the list and shows the no-request toast, also when -1 came
            // from a running session.
            if (result > 0 && settings.getInt("available", 0) == 1) {
                switchToRequestLayouts(true);
                btnStartOrStop.setEnabled(true);
            } else {
                btnStartOrStop.setEnabled(false);
                switchToRequestLayouts(false);
                Toast.makeText(getActivity(), "No meditation request available now!", Toast.LENGTH_SHORT).show();
            }

            super.onPostExecute(result);
            // Rewrites the count labels from the fields filled in doInBackground.
            setAvailability();
        }
    }

    // Requests sittings from the server and stores them locally
    class requestForSittings extends AsyncTask<Integer, Void, List<SittingRequestInfoStruct>> {
        /**
         * Set in doInBackground from params[0]: 0 (seeker request) gives 1 and 1 (abhyasi request)
         * gives 0. onPostExecute reads it for the toast text.
         */
        int isSeeker = 0;

        @Override
        protected void onPreExecute() {
            // Replaces any earlier "My custom Dialog" fragment with a new MyCustomDialog in one
            // back-stacked transaction. onPostExecute finds it by the same tag to close it.
            // PostSeekerFinalSittings, LongOperation and SendFeedback follow the same pattern.
            FragmentTransaction ft = getActivity().getSupportFragmentManager()
                    .beginTransaction();
            Fragment prev = getActivity().getSupportFragmentManager()
                    .findFragmentByTag("My custom Dialog");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);

            MyCustomDialog newFragment = new MyCustomDialog();
            newFragment.show(ft, "My custom Dialog");

            super.onPreExecute();
        }

        @Override
        protected List<SittingRequestInfoStruct> doInBackground(Integer... params) {
            // params[0] is the isAbhyasi flag from showStatusDialog and params[1] the number of
            // members. Any other flag value leaves isSeeker at 0. The request time is now,
            // converted to the server's UTC string.
            if (params[0] == 0) {
                isSeeker = 1;
            } else if (params[0] == 1) {
                isSeeker = 0;
            }
            PreceptorRequest mPreceptorRequest = new PreceptorRequest();
            mPreceptorRequest.setIsAbhyashi(params[0]);
            mPreceptorRequest.setAppID(Login.iStudId);
            mPreceptorRequest.setNoOfMembers(params[1]);
            mPreceptorRequest.setRequestedOn(convertMillisToServerFormat(System.currentTimeMillis() + ""));

            RestApiCall apiCall = new RestApiCall(getActivity());
            List<SittingRequestInfoStruct> requests = apiCall.preceptorRequest(((App) getActivity().getApplication()),
                    mPreceptorRequest);


            SittingRequestDatabase mSittingRequestDatabase = SittingRequestDatabase
                    .getInstance(getActivity());

            // Stores each returned request locally. Its date is turned into local format, and it
            // is marked not ended, selected, visible and tagged with isSeeker. The return value is
            // then reloaded from the database, filtered by that type. sittingsStarted and
            // prefectTime mark the session as begun. A null reply is returned as null; an empty
            // list is returned as is and leaves the preferences alone.
            if (requests != null && !requests.isEmpty()) {
                for (int i = 0; i < requests.size(); i++) {
                    SittingRequestInfoStruct mSittingRequestInfoStruct = requests.get(i);

                    String time = mSittingRequestInfoStruct.getSitting_date();
                    mSittingRequestInfoStruct.setSitting_date(CallHelper.converInLocalFormate(time));
                    mSittingRequestInfoStruct.setIsForEnd(0);
                    mSittingRequestInfoStruct.setIsSelected(1);
                    mSittingRequestInfoStruct.setCanSee(1);
                    mSittingRequestInfoStruct.setIsSeeker(isSeeker);

                    mSittingRequestDatabase.addSittingRequestProfile(mSittingRequestInfoStruct);
                }

                requests = mSittingRequestDatabase.getDataByStartedAndUser(0, isSeeker);
                editor.putBoolean("sittingsStarted", true);
                editor.putLong("prefectTime", Calendar.getInstance().getTimeInMillis());
                editor.commit();

            }

            return requests;
        }

        @Override
        protected void onPostExecute(List<SittingRequestInfoStruct> result) {
            // commitAllowingStateLoss lets the removal go through even after the activity has
            // saved its state. Any exception while closing the dialog is only printed, so the
            // result still reaches the screen.
            try {
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("My custom Dialog");
                if (prev != null) {
                    if (prev.isVisible()) {
                        ((DialogFragment) prev).dismiss();
                    }
                    ft.remove(prev);
                    ft.commitAllowingStateLoss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A null result (failed call) shows nothing. An empty result shows a toast naming the
            // type. Otherwise the new rows replace the list, the Stop label appears, the switch is
            // locked and CallHelper.SO receives 1.
            if (result != null) {
                if (result.isEmpty()) {
                    Toast.makeText(getActivity(), "No request available for " + (isSeeker == 1 ? "Seeker" : "Abhyasi") + "!", Toast.LENGTH_SHORT).show();
                } else {
                    switchToRequestLayouts(false);
                    
                    listSittingRequestInfoStruct.clear();
                    listSittingRequestInfoStruct = result;
                    sittingRequestAdapter.myDatasetChange(listSittingRequestInfoStruct);
                    btnStartOrStop.setText("Stop Meditation Session");
                    switchie.setClickable(false);
                    CallHelper.SO(getActivity(), 1);
                    
                    // When the first claimed row is a seeker, its previous sittings are fetched at
                    // once. That fills seekerSittingTimeList for the final-sitting check made when
                    // the session stops.
                    if(listSittingRequestInfoStruct.size() > 0){
                    	SittingRequestInfoStruct sris = listSittingRequestInfoStruct.get(0);
                        if(sris.getIsSeeker() == 1){
                        	getPreviousSitting(sris);
                        }
                    }
                }
            }
        }
    }


    // Shows the ended sessions so the final sittings can be marked and uploaded
    private void showIsFinalSittingList() {
            // Lists tempList through a FinalSittingAdapter whose toggles call onToggle, so each
            // row's isFinalSitting changes in place. OK sends one FinalSittingModel per entry
            // (request id as text, isFinal 0 or 1) through PostSeekerFinalSittings. On success,
            // that task opens the feedback dialogs for the same tempList.
            Context context = getActivity();
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Sessions");

            LinearLayoutManager llm = new LinearLayoutManager(getActivity());
            FinalSittingAdapter adapter = new FinalSittingAdapter(tempList,context);
            adapter.setOnItemClickListener(this);

            RecyclerView recyclerView = new RecyclerView(context);
            recyclerView.setId(123);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            recyclerView.setLayoutParams(params);
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(llm);
            builder.setView(recyclerView);
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    FinalSittingArrayModel fsaModel = new FinalSittingArrayModel();
                    List<FinalSittingModel> ArySeeker = new ArrayList<FinalSittingModel>();

                    // Reads tempList at click time, so it includes every toggle made while the
                    // dialog was open.
                    for (SittingRequestInfoStruct item : tempList) {
                        FinalSittingModel finalSittingModel = new FinalSittingModel();

                        finalSittingModel.setRequestId(""+item.getReqId());
                        finalSittingModel.setIsFinal(item.getIsFinalSitting());
                        ArySeeker.add(finalSittingModel);
                    }

                    fsaModel.setArySeeker(ArySeeker);
                    new PostSeekerFinalSittings(fsaModel).execute();
                }

            });

            AlertDialog alert = builder.create();
            alert.show();

        }
    /**
     * Opens one non-cancellable feedback dialog per tempList entry, all at once, with the last one
     * on top. tempList is cleared as soon as the loop ends. That is why each submit listener
     * copies reqId and name into its own fields when it is created inside the loop. Three ended
     * sittings give three stacked dialogs and an empty tempList.
     */
    private void showFeedbackDialog() {

        for (int i = 0; i < tempList.size(); i++) {

            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.feedback_dialog, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            Button submit = (Button) view.findViewById(R.id.feedback_submit);
            Button cancel = (Button) view.findViewById(R.id.feedback_cancel);
            final EditText feedback = (EditText) view.findViewById(R.id.feedback_dialog_edit);
            Toolbar mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
            mToolbar.setTitleTextColor(Color.parseColor("#FFFFFF"));
            mToolbar.setTitle(tempList.get(i).getName() + " Feedback");
            final int t = i;
            // A double tap on the text box hides the keyboard through MyGestureDetector. Touches
            // the detector does not handle return false and fall through to the EditText's own
            // handling.
            GestureDetector gestureDetector =new GestureDetector(getActivity(), new MyGestureDetector(feedback));
            View.OnTouchListener gestureListener =new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            };
            feedback.setOnTouchListener(gestureListener);
            
            feedback.setText(feedBackText);
            builder.setView(view);
            builder.setCancelable(false);

            final Dialog dialog = builder.create();
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            dialog.show();

            submit.setOnClickListener(new View.OnClickListener() {
                int postionn = t;
                int reqId = tempList.get(postionn).getReqId();
                String name = tempList.get(postionn).getName();

                @Override
                public void onClick(View arg0) {
                    // The text is trimmed, so whitespace-only input counts as empty; a toast
                    // appears and the dialog stays open. SendFeedback receives the request id, the
                    // current millis, the text, an empty position and the name.
                    feedBackText = feedback.getText().toString().trim();
                    if(TextUtils.isEmpty(feedBackText)) {
                        Toast.makeText(getActivity(),"Please enter a Feedback",Toast.LENGTH_SHORT).show();
                    }else {
                        new SendFeedback(dialog).execute(reqId + ""
                                , String.valueOf(Calendar.getInstance().getTimeInMillis())
                                , feedBackText, "", "" + name);
                    }
                }
            });

            // Cancel only closes this dialog. Unlike the cancel in onCreateView, it writes nothing
            // to the database or the preferences.
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });
        }
        tempList.clear();
    }


    // when user select any one for end of the sitting or not
    @Override
    public void onToggle(final int position, View v, Boolean checked) {

        // position indexes tempList directly, because FinalSittingAdapter was built over that same
        // list. Checked marks the sitting as final (1); unchecked sets 0.
        if (checked) {
            tempList.get(position).setIsFinalSitting(1);
        } else {
            tempList.get(position).setIsFinalSitting(0);
        }
       
    }

    /**
     * Uploads the final-sitting marks chosen in showIsFinalSittingList while the shared progress
     * dialog is shown.
     */
    class PostSeekerFinalSittings extends AsyncTask<Void, Void, String>{
        FinalSittingArrayModel jsonArray = new FinalSittingArrayModel();
        public PostSeekerFinalSittings(FinalSittingArrayModel jsonArray){
            this.jsonArray = jsonArray;
        }
        @Override
        protected void onPreExecute() {
            FragmentTransaction ft = getActivity().getSupportFragmentManager()
                    .beginTransaction();
            Fragment prev = getActivity().getSupportFragmentManager()
                    .findFragmentByTag("My custom Dialog");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);

            MyCustomDialog newFragment = new MyCustomDialog();
            newFragment.show(ft, "My custom Dialog");
        }

        @Override
        protected String doInBackground(Void... params) {
            // Returns the server's reply string as is; onPostExecute interprets it.
            RestApiCall apiCall = new RestApiCall(getActivity());
            String responce = apiCall.updateSeekerSittings(((App) getActivity().getApplication()), jsonArray.getArySeeker());

            return responce;
        }

        @Override
        protected void onPostExecute(String responce) {
            try {
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("My custom Dialog");
                if (prev != null) {
                    if (prev.isVisible()) {
                        ((DialogFragment) prev).dismiss();
                    }
                    ft.remove(prev);
                    ft.commitAllowingStateLoss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A null reply or "-1" shows a connection toast and skips feedback, which leaves
            // tempList filled. Any other reply opens the feedback dialogs, and they clear
            // tempList.
            if (responce != null) {

                if ("-1".equals(responce)) {
                    Toast.makeText(getActivity(), "Unable to get information! \r\n Please check your inernet connection", Toast.LENGTH_SHORT).show();
                    return;
                }
                showFeedbackDialog();
            } else {
                Toast.makeText(getActivity(), "Unable to get information! \r\n Please check your inernet connection", Toast.LENGTH_SHORT).show();
            }

        }
    }


    //AsyTask for getting previous sittings given for Seeker
    class GetSeekerSittings extends AsyncTask<String, Void, ArrayList<SeekerSittingTime>>{
    	/**
    	 * Seeker name used only as the title of the previous-sittings dialog.
    	 */
    	String seekername = "";
    	public GetSeekerSittings(String p_seekerName){
    		seekername = p_seekerName;
    	}
    	@Override
    	protected void onPreExecute() {
    	}
    	@Override
    	protected ArrayList<SeekerSittingTime> doInBackground(String... params) {
    		
    		RestApiCall apiCall = new RestApiCall(getActivity());
    		Log.i("RequestID" , params[0]);
    		ArrayList<SeekerSittingTime> responce = apiCall.getseekerSittingDates(((App) getActivity().getApplication()),
    				params[0]);
    		seekerSittingCount = apiCall.getSittingCountAfterFinal(((App) getActivity().getApplication()),
                    params[0]);
    		return responce;
    	}
    	
    	@Override
    	protected void onPostExecute(ArrayList<SeekerSittingTime> responce) {
    		// null means the call failed and an empty list means no history. Only a non-empty list
    		// replaces seekerSittingTimeList, so after a null or empty reply the earlier list
    		// remains.
    		if (responce == null) {
    			Toast.makeText(getActivity(), "Unable to get information! \r\n Please check your inernet connection", Toast.LENGTH_SHORT).show();
    		}else if(responce.size() == 0){
                Toast.makeText(getActivity(), "There is no previous meditation session", Toast.LENGTH_SHORT).show();
            } else {
    			seekerSittingTimeList = responce;
    			
    			showPreviousSittingDates(seekername,responce);
    		}
    		
    	}
    }
    
    /**
     * Converts a local wall-clock string to the server's UTC form "dd-MMM-yyyy HH:mm". istwntyfour
     * 0 parses the 12-hour pattern with an am/pm marker; any other value parses the 24-hour
     * pattern. Parsing uses the device's zone and locale, while output uses Locale.US and UTC.
     * Local 02:30 PM in a UTC+05:30 zone, with flag 0, becomes 09:00 on the same day. A
     * ParseException is printed and "" is returned.
     */
    public String converInServerRequiredFormate(String time , int istwntyfour) {
        String date = "";
        try {
            SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy HH:mm");
            if(istwntyfour == 0){
                format = new SimpleDateFormat("dd-MMM-yyyy hh:mm aaa");
            }
            
            Date newDate = format.parse(time);
            format = new SimpleDateFormat("dd-MMM-yyyy HH:mm",Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            Calendar c = Calendar.getInstance();
            c.setTime(newDate);
            // Setting the Calendar's zone does not change the instant it holds; the shift to UTC
            // comes from the formatter's zone.
            c.setTimeZone(TimeZone.getTimeZone("UTC"));
            date = format.format(c.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Rebinds on each resume, so the screen shows whatever list reference the tasks assigned
        // last.
        sittingRequestAdapter.myDatasetChange(listSittingRequestInfoStruct);
    }

    /**
     * Takes epoch millis as a decimal string, formats them as local 12-hour time and converts that
     * to UTC through converInServerRequiredFormate with flag 0. Seconds are dropped along the way.
     * Non-numeric input makes Long.parseLong throw NumberFormatException.
     */
    String convertMillisToServerFormat(String millis) {
        long millitime = Long.parseLong(millis);
        Date time = new Date(millitime);
        SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy hh:mm aaa");
        return converInServerRequiredFormate(format.format(time),0);
    }

    /**
     * Parses "dd-MMM-yyyy hh:mm" in the device's zone and returns epoch millis as a decimal
     * string; no am/pm marker is read.
     */
    String convertToMillis(String converInLocalFormate) {
        Date date = null;
        try {
            SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy hh:mm");
            date = format.parse(converInLocalFormate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "" + date.getTime();
    }

    /**
     * isAbhyasi 0 means seeker and 1 means abhyasi, and the message names the type. OK runs
     * requestForSittings with (isAbhyasi, noOfSittings) on the default executor; the neutral
     * Cancel button only closes the dialog.
     */
    void showStatusDialog(final int isAbhyasi, final int noOfSittings) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle("Heartfulness Meditation");
        if(isAbhyasi == 0){
            dialog.setMessage("Do you want to give sitting to Seeker. ");
        }else{
            dialog.setMessage("Do you want to give sitting to Abhyasi. ");
        }

        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                new requestForSittings().execute(isAbhyasi , noOfSittings);
            }
        });

        dialog.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        dialog.create();
        dialog.show();
    }

    /**
     * true shows the count form and hides the list, and rCounts must be non-null. The seeker row
     * shows when the seeker count is above 0, otherwise the abhyasi row; counts of 2 abhyasi and 1
     * seeker show only the seeker row. false hides the form, shows the list and never reads
     * rCounts.
     */
    private void switchToRequestLayouts(boolean layout){
        if(layout){
            requestLayout.setVisibility(View.VISIBLE);
            if(rCounts.getSeeker() > 0) {
                llSeeker.setVisibility(View.VISIBLE);
                llAbhyasi.setVisibility(View.GONE);
            }
            else {
                llSeeker.setVisibility(View.GONE);
                llAbhyasi.setVisibility(View.VISIBLE);
            }
            rvSittingRequests.setVisibility(View.GONE);
        }else{
            requestLayout.setVisibility(View.GONE);
            rvSittingRequests.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks the id up in the activity's whole view tree, not only this fragment's view. The layout
     * must therefore be attached, and the id must resolve to a TextView there.
     */
    private void fillTextView(int id, String text){
        TextView tv = (TextView)getActivity().findViewById(id);
        tv.setText(text);
    }
    /**
     * Prefect count text from the server. It is written by the background step of
     * checkRequestsAndPrefects or checkSittingsAvailable and shown by setAvailability.
     */
    String availablePrefects;
    private void setAvailability(){

        DeBug.ShowLog("Response", availablePrefects);
        // TextUtils.isEmpty is true for null as well, so a failed fetch shows "0". A missing
        // rCounts likewise shows "0" for both request labels.
        if(!TextUtils.isEmpty(availablePrefects)){
            fillTextView(R.id.tvPrefects, availablePrefects);
        }else{
            fillTextView(R.id.tvPrefects, "0");
        }

        if(rCounts != null ){
            fillTextView(R.id.tvAbhyasiRequests, rCounts.getAbhyashi()+"");
            fillTextView(R.id.tvSeekerRequests, rCounts.getSeeker()+"");
        }else{
            fillTextView(R.id.tvAbhyasiRequests, "0");
            fillTextView(R.id.tvSeekerRequests, "0");
        }
    }

    // Sets the preceptor as available or unavailable on the server
    class setAvailable extends AsyncTask<Integer, Void, Integer> {
        /**
         * Shown from onPreExecute until the first line of onPostExecute.
         */
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setTitle("please wait");
            // Reads available before the change, so the text names the state being requested.
            progressDialog.setMessage(available ? "setting as unavailable.." : "setting as available..");
            progressDialog.show();
        }

        @Override
        protected Integer doInBackground(Integer... params) {

            RestApiCall mRestApiCall = new RestApiCall(getActivity());
            PrefectAvailableModel pModel = new PrefectAvailableModel();
            pModel.setPreceptorAppId(settings.getString("iStudId", ""));
            Login.rollId = settings.getInt("ROLE_ID", Constant.ABHYSSI);
            pModel.setIsAvailable(params[0]);
            String responce = mRestApiCall.setPrefectAvailable(((App) getActivity().getApplication()), pModel);
            if (!TextUtils.isEmpty(responce)) {
                int responceInt = Integer.parseInt(responce);
                if(responceInt == 1){
                    editor.putInt("available", params[0]);
                    editor.commit();
                }
                return responceInt;
            }
            return -1;
        }

        @Override
        protected void onPostExecute(Integer responce) {
            progressDialog.dismiss();

            // On 1, the local state flips based on the old value of available. Becoming available
            // turns the switch green and keeps start disabled until checkSittingsAvailable finds
            // requests. In both directions, the counts are fetched again afterwards.
            if (responce == 1) {
                if (!available) {
                    switchie.setColor(Color.parseColor(colorGreen));
                    available = true;
                    btnStartOrStop.setEnabled(false);
                    Toast.makeText(getActivity(), "Thank you for being available", Toast.LENGTH_SHORT).show();
                    new checkSittingsAvailable().execute();
                } else {
                    // Becoming unavailable turns the switch red and calls updateCanSeeStatus("0",
                    // "0"). The list is then reloaded from rows with started 0, rebound and shown
                    // in place of the count form.
                    switchie.setColor(Color.parseColor(colorRed));
                    available = false;

                    btnStartOrStop.setEnabled(false);
                    SittingRequestDatabase mSittingRequestDatabase = SittingRequestDatabase
                            .getInstance(getActivity());
                    mSittingRequestDatabase.updateCanSeeStatus("0", "0");
                    listSittingRequestInfoStruct = new ArrayList<SittingRequestInfoStruct>();
                    listSittingRequestInfoStruct = mSittingRequestDatabase.getDataByStarted(0);
                    sittingRequestAdapter.myDatasetChange(listSittingRequestInfoStruct);
                    
                    switchToRequestLayouts(false);
                }

                new checkRequestsAndPrefects().execute();
            } else if (responce == 2) {
                Toast.makeText(getActivity(), "You just requested for meditation,\nYou can make available only after 10 minutes from request!", Toast.LENGTH_SHORT).show();
            } else {
                Utility.noInternetToast(getActivity());
            }
        }
    }
    // Sends the start or stop status of the sittings to the server and
    // stores it in the local database.
    private class LongOperation extends AsyncTask<Integer, Void, Integer> {

        long time = 0;
        Context mContext;

        /**
         * The activity is kept as mContext so doInBackground can open the database with it.
         */
        public LongOperation(FragmentActivity activity) {
            mContext = activity;
        }

        @Override
        protected void onPreExecute() {
            // Raises processingRequest and shows the shared progress dialog; onPostExecute clears
            // both.
            processingRequest = true;
            time = System.currentTimeMillis();
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("My custom Dialog");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);
            MyCustomDialog newFragment = new MyCustomDialog();
            newFragment.show(ft, "My custom Dialog");

        }

        
        @Override
        protected Integer doInBackground(Integer... params) {

            List<SittingRequestInfoStruct> mSittingRequestInfoStructList = new ArrayList<SittingRequestInfoStruct>();

            SittingRequestDatabase mSittingRequestDatabase = SittingRequestDatabase
                    .getInstance(mContext);
            RestApiCall mRestApiCall = new RestApiCall(getActivity());

            // Current local time at minute precision. It is later converted to UTC with
            // converInServerRequiredFormate(…, 1) and used as the log time.
            long CurrentTime = System.currentTimeMillis();
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(CurrentTime);
            DateFormat formatter1 = new SimpleDateFormat("dd-MMM-yyyy HH:mm");
            String timeStamp = formatter1.format(calendar.getTime());
            int result = 0;
            // Start sittings

            if (params[0] == 0) {

                // Collects the request ids of rows with isSelected 1. The loop visits every row,
                // so the isForEnd sent below comes from the last row in the list, or from a fresh
                // struct when the list is empty.
                List<Integer> appArray = new ArrayList<Integer>();
                SittingRequestInfoStruct mSittingRequestInfoStruct = new SittingRequestInfoStruct();
                for (int i = 0; i < listSittingRequestInfoStruct.size(); i++) {
                    mSittingRequestInfoStruct = listSittingRequestInfoStruct.get(i);
                    if (mSittingRequestInfoStruct.getIsSelected() == 1) {
                        mSittingRequestInfoStruct.setIsForEnd(0);
                        mSittingRequestInfoStruct.setPerceptorId(Login.iStudId);
                        mSittingRequestInfoStruct.setIsSelected(1);
                        appArray.add(mSittingRequestInfoStruct.getReqId());
                    }
                }

                PrefectResponceModel pResponce = new PrefectResponceModel();
                pResponce.setReqIdArray(appArray);
                pResponce.setPreceptorAppId(Login.iStudId);
                pResponce.setLogDateTime(converInServerRequiredFormate(timeStamp, 1));
                pResponce.setIsForEnd(mSittingRequestInfoStruct
                        .getIsForEnd());

                List<Integer> responce = mRestApiCall.PreceptorResponse(
                        ((App) getActivity().getApplication()),
                        pResponce);

                // The reply lists the request ids the server accepted. Selected rows in it are
                // saved as uploaded, and selected rows missing from it are deleted locally. With
                // selected 11 and 12 and a reply of [11], row 11 is kept and row 12 is deleted.
                if ((responce != null && !responce.isEmpty())) {

                    for (int i = 0; i < listSittingRequestInfoStruct.size(); i++) {
                        SittingRequestInfoStruct sittingRequest = listSittingRequestInfoStruct
                                .get(i);
                        if (sittingRequest.getIsSelected() == 1) {
                            if (responce.contains(sittingRequest
                                    .getReqId())) {
                                sittingRequest.setIsForEnd(0);
                                sittingRequest
                                        .setPerceptorId(Login.iStudId);
                                sittingRequest.setIsSelected(1);
                                mSittingRequestDatabase
                                        .updateUploadationStatus(sittingRequest);

                            } else {
                                mSittingRequestDatabase.deleteDoc(sittingRequest);

                            }
                        }
                    }

                    // A 0 anywhere in the reply gives result 3 and does not mark the session
                    // started. Otherwise sittingsStarted and prefectTime are committed; a reply of
                    // [11] gives 1.
                    if (responce.contains(0)) {
                        result = 3;
                    } else {
                        result = 1;
                        editor.putBoolean("sittingsStarted",
                                true);
                        editor.putLong("prefectTime", Calendar.getInstance()
                                .getTimeInMillis());
                        editor.commit();
                    }

                    // The first assignment goes to the local list declared at the top of this
                    // method; the second replaces the shared list that onPostExecute shows.
                    mSittingRequestInfoStructList = mSittingRequestDatabase
                            .getDataByStarted(0);
                    listSittingRequestInfoStruct = mSittingRequestDatabase
                            .getDataByStarted(0);

                } else if (responce != null && responce.isEmpty()) {
                    result = 4;
                } else {
                    result = 0;
                }

                DeBug.ShowLog("AbhyasiId", "AbhyasiId : " + responce);
            } else { // stop given sittings

                // Stop path: sends the ids of the rows getDataByStatus(1, 0) returns, with
                // isForEnd 1. The preceptor id taken from the last row is replaced by
                // Login.iStudId a few steps later.
                mSittingRequestInfoStructList = mSittingRequestDatabase
                        .getDataByStatus(1, 0);

                List<Integer> appArray = new ArrayList<Integer>();
                SittingRequestInfoStruct mSittingRequestInfoStruct = new SittingRequestInfoStruct();
                for (int i = 0; i < mSittingRequestInfoStructList.size(); i++) {
                    mSittingRequestInfoStruct = new SittingRequestInfoStruct();
                    mSittingRequestInfoStruct = mSittingRequestInfoStructList
                            .get(i);

                    appArray.add(mSittingRequestInfoStruct.getReqId());

                }

                PrefectResponceModel pResponce = new PrefectResponceModel();
                pResponce.setReqIdArray(appArray);
                pResponce.setPreceptorAppId(mSittingRequestInfoStruct
                        .getPerceptorId());
                pResponce.setLogDateTime(converInServerRequiredFormate(
                        timeStamp , 1));
                pResponce.setIsForEnd(1);
                pResponce.setPreceptorAppId(Login.iStudId);

                List<Integer> responce = mRestApiCall.PreceptorResponse(
                        ((App) getActivity().getApplication()),
                        pResponce);
                if ((responce != null && !responce.isEmpty())) {
                    // Collect the ended sittings for feedback
                    for (int i = 0; i < responce.size(); i++) {

                        // Nested scan. For each reply id, every row of the current list with that
                        // id is added to the static tempList, so a repeated id adds its row twice.
                        // Ids with no matching row add nothing.
                        for (int j = 0; j < listSittingRequestInfoStruct.size(); j++) {
                            if (listSittingRequestInfoStruct.get(j).getReqId() == responce
                                    .get(i)) {
                                tempList.add(listSittingRequestInfoStruct.get(j));
                            }
                        }
                    }

                    // Selected rows the server confirmed get isForEnd 1 and are saved. Then the
                    // session flags are reset (prefectTime -1, sittingsStarted false) and the list
                    // is reloaded for the adapter.
                    for (int i = 0; i < mSittingRequestInfoStructList.size(); i++) {
                        SittingRequestInfoStruct sittingRequest = mSittingRequestInfoStructList
                                .get(i);
                        if (sittingRequest.getIsSelected() == 1) {
                            if (responce.contains(sittingRequest.getReqId())) {
                                mSittingRequestInfoStruct = new SittingRequestInfoStruct();
                                mSittingRequestInfoStruct = mSittingRequestInfoStructList
                                        .get(i);
                                mSittingRequestInfoStruct.setIsForEnd(1);
                                mSittingRequestInfoStruct.setIsSelected(1);

                                mSittingRequestDatabase
                                        .updateUploadationStatus(mSittingRequestInfoStruct);
                            }
                        }
                    }
                    editor.putLong("prefectTime",
                            -1);
                    editor.putBoolean("sittingsStarted",
                            false);
                    editor.commit();
                    
                    result = 1;
                    
                    listSittingRequestInfoStruct = mSittingRequestDatabase
                            .getDataByStarted(0);
                    
                } else if (responce != null && responce.size() == 0) {

                    // With an empty reply, contains never matches, so no row is updated here. The
                    // branch only resets the session flags and returns 4.
                    for (int i = 0; i < mSittingRequestInfoStructList.size(); i++) {
                        SittingRequestInfoStruct sittingRequest = mSittingRequestInfoStructList
                                .get(i);
                        if (sittingRequest.getIsSelected() == 1) {
                            if (responce.contains(sittingRequest
                                    .getReqId())) {
                                mSittingRequestInfoStruct = new SittingRequestInfoStruct();
                                mSittingRequestInfoStruct = mSittingRequestInfoStructList
                                        .get(i);
                                mSittingRequestInfoStruct.setIsForEnd(1);
                                mSittingRequestInfoStruct.setIsSelected(1);
                                mSittingRequestDatabase
                                        .updateUploadationStatus(mSittingRequestInfoStruct);
                            }
                        }
                    }
                    
                    editor.putLong("prefectTime",
                            -1);
                    editor.putBoolean("sittingsStarted",
                            false);
                    editor.commit();
                    result = 4;
                } else {
                    result = 0;
                }

                DeBug.ShowLog("AbhyasiId", "AbhyasiId : " + responce);

            }

            return result;

        }

        @Override
        protected void onPostExecute(Integer result) {

            // Closing the progress dialog is wrapped in try, so any failure there is only printed
            // and the result is still handled.
            try {
                FragmentTransaction ft = getActivity().getSupportFragmentManager()
                        .beginTransaction();
                Fragment prev = getActivity().getSupportFragmentManager()
                        .findFragmentByTag("My custom Dialog");
                if (prev != null) {
                    if (prev.isVisible()) {
                        DialogFragment df = (DialogFragment) prev;
                        df.dismiss();
                    }
                    ft.remove(prev);
                    ft.commitAllowingStateLoss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // sittingsStarted as committed by doInBackground tells the two outcomes apart: false
            // after a stop, true after a successful start.
            boolean isStarted = settings.getBoolean("sittingsStarted", false);
            
            
            if (result == 1 || result == 4) {

                // Rebinds the list. When any row is still selected, a thank-you alert lists their
                // names.
                sittingRequestAdapter.myDatasetChange(listSittingRequestInfoStruct);
                String selectedNames = "";
                boolean forstart = false;
                for (int i = 0; i < listSittingRequestInfoStruct.size(); i++) {

                    if (listSittingRequestInfoStruct.get(i).getIsSelected() == 1) {
                        selectedNames += "\n" + listSittingRequestInfoStruct.get(i).getName();
                        forstart = true;
                    }
                }
                if (forstart) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                    alert.create();
                    alert.setTitle("Thanks ..");
                    alert.setMessage("Sitting ended with. " + selectedNames);
                    alert.setCancelable(true);
                    alert.setPositiveButton("Ok", null);
                    alert.show();
                }

                // After a stop: the Start label returns and the list shows if rows remain,
                // otherwise the count form, which reads rCounts. The switch is unlocked,
                // CallHelper.SO receives 0 and a request check runs.
                if (!isStarted) {
                    btnStartOrStop.setText("Start Meditation Session");
                    if (!listSittingRequestInfoStruct.isEmpty()) {
                        switchToRequestLayouts(false);
                    } else {
                        switchToRequestLayouts(true);
                    }

                    switchie.setClickable(true);
                    CallHelper.SO(getActivity(), 0);
                    new checkSittingsAvailable().execute();

                    // Chooses the follow-up dialog from tempList. If its first entry is a seeker
                    // and seekerSittingTimeList has at least two entries, all with isFinal 0, the
                    // final-sitting list opens; otherwise the feedback dialogs open directly.
                    // Three past sittings all with isFinal 0 give the final-sitting list; one with
                    // isFinal 1, or fewer than two entries, gives feedback.
                    if(tempList.size() > 0 && tempList.get(0).getIsSeeker() == 1){
                        boolean isFianlSittingCompleted = true;
                        for (SeekerSittingTime seekTime: seekerSittingTimeList) {
                            if(seekTime.getIsFinal() != 0){
                                isFianlSittingCompleted = false;
                            }
                        }

                        if(isFianlSittingCompleted && seekerSittingTimeList.size() >= 2)
                            showIsFinalSittingList();
                        else
                            showFeedbackDialog();
                    }else{
                        showFeedbackDialog();
                    }

                    new checkSittingsAvailable().execute();
                    
                } else {
                    // Still started after a start: the Stop label shows, the switch stays locked
                    // and CallHelper.SO receives 1.
                    btnStartOrStop.setText("Stop Meditation Session");
                    switchie.setClickable(false);
                    CallHelper.SO(getActivity(), 1);
                }
            } else if (result == 3) {

                // The start reply contained 0. The rows kept or deleted in doInBackground are
                // shown, and a toast reports it.
                sittingRequestAdapter.myDatasetChange(listSittingRequestInfoStruct);
                Toast.makeText(getActivity(), "Sitting started with someone else ..", Toast.LENGTH_SHORT).show();
            } else if (result == 4) {
                CallHelper.SO(getActivity(), 0);
                
                sittingRequestAdapter.myDatasetChange(listSittingRequestInfoStruct);
                Toast.makeText(getActivity(), "Sitting ended already ..", Toast.LENGTH_SHORT).show();
            } else {

                // Code 0 means the server reply was null.
                Toast.makeText(getActivity(), "Please check your Internet connection.", Toast.LENGTH_SHORT).show();
            }
            
            // Cleared for every result code, after any dialogs have been opened.
            processingRequest = false;

        }
    }

    //Send feedback to the server
    class SendFeedback extends AsyncTask<String, Void, String> {
        /**
         * Input dialog to dismiss only after the server accepts; on failure it stays open so the
         * text can be submitted again.
         */
        Dialog dialog;

        public SendFeedback(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        protected void onPreExecute() {

            FragmentTransaction ft = getActivity().getSupportFragmentManager()
                    .beginTransaction();
            Fragment prev = getActivity().getSupportFragmentManager()
                    .findFragmentByTag("My custom Dialog");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);

            MyCustomDialog newFragment = new MyCustomDialog();
            newFragment.show(ft, "My custom Dialog");
        }

        @Override
        protected String doInBackground(String... params) {

            
            SittingRequestDatabase mSittingRequestDatabase = SittingRequestDatabase
                    .getInstance(getActivity());
            RestApiCall mRestApiCall = new RestApiCall(getActivity());
            String date = convertMillisToServerFormat(params[1]);
            FeedBackModel feed = new FeedBackModel();
            feed.setRequestId(params[0]);
            feed.setLogDateTime(date);
            feed.setFeedback(params[2]);
            feed.setAppID(Login.iStudId);
            feed.setIsFromPreceptor("1");
            feed.setParentFeedbackID("0");
            String responce = mRestApiCall.sendFeedback(((App) getActivity().getApplication()), feed);
            if (responce == null || responce.equals("0")) {
                return "-1";
            } else {
                // On success, the request's feedback status becomes 1. A local FeedbackStruct
                // keyed by request id is then updated, or inserted when the update changes no row
                // (update < 1).
                mSittingRequestDatabase.updateFeedbackStatusStatus(params[0],
                        1);
               
                FeedbackStruct mFeedbackStruct = new FeedbackStruct();
                mFeedbackStruct.setRequestId(Integer.parseInt(params[0]));
                // Stores the raw millis string, not the formatted server time.
                mFeedbackStruct.setDateTime(params[1]);
                mFeedbackStruct.setAbhyashiAppId(Login.iStudId);
                mFeedbackStruct.setIsFromPreceptor("1");
                mFeedbackStruct.setIsInServer("1");
                mFeedbackStruct.setFeedBack(params[2]);
                mFeedbackStruct.setFeedbackId(Integer.parseInt(responce));
                mFeedbackStruct.setPreceptorAppId("");
                mFeedbackStruct.setFeedbackHstryId(0);
               
                FeedbackDB mFeedbackDB = FeedbackDB.getInstance(getActivity());

                long update = mFeedbackDB.updateRowByRequestId(mFeedbackStruct);
                if (update < 1) {
                	
                	 mFeedbackDB.addRow(mFeedbackStruct);
                }
            }
            
            return "1";
        }

        @Override
        protected void onPostExecute(String result) {
            // Closes the shared progress dialog by tag, then either shows a toast and keeps the
            // input dialog open, or dismisses it.
            FragmentTransaction ft = getActivity().getSupportFragmentManager()
                    .beginTransaction();
            Fragment prev = getActivity().getSupportFragmentManager()
                    .findFragmentByTag("My custom Dialog");
            if (prev != null) {
                if (prev.isVisible()) {
                    DialogFragment df = (DialogFragment) prev;
                    df.dismiss();
                }
                ft.remove(prev);
                ft.commitAllowingStateLoss();
            }

            if (result.equals("-1")) {
                Toast.makeText(getActivity(), "Failed to submit, Please Submit again!", Toast.LENGTH_SHORT).show();
            } else {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }
    }



/**
 * Rebinds the current list on each "ImageChanged" broadcast so the rows redraw; the intent's
 * contents are not read.
 */
private BroadcastReceiver mImageStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            sittingRequestAdapter.myDatasetChange(listSittingRequestInfoStruct);
           }
    }; 
    

    // Hides the soft keyboard on a double tap
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        /**
         * View whose window token is used to hide the keyboard; showFeedbackDialog passes the
         * feedback EditText.
         */
        View view = null;
MyGestureDetector(View view){
    this.view = view;
}

        @Override
        public boolean onDoubleTap(MotionEvent e){
            hideSoftKeyboard(view);
            return true;
        }

        /**
         * Shows the keyboard only if the view accepts focus, asking with SHOW_IMPLICIT.
         */
        public void showSoftKeyboard(View view) {
            if (view.requestFocus()) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        }

        /**
         * Hides the keyboard for the view's window with flags 0. getActivity() supplies the
         * service, so the fragment must be attached.
         */
        public void hideSoftKeyboard(View view) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

}
