/*
 * Drives a meditation-session screen that shows whether a sitting has not started, is running or
 * has finished, and asks for feedback once it ends. On creation it reads the "sittings status" and
 * "requestSent" values from shared preferences to choose the layout, then listens for local
 * broadcasts: "sittings" for phase changes and status messages, "timer" for clock ticks, and
 * "ImageChanged" for a new image path. Elapsed time, progress and a hand-off flag live in static
 * members of DashBoardActivity, and Splash.inProgress keeps a second feedback dialog from opening.
 * A finished session opens a feedback dialog whose submit runs SendFeedback, which posts to the
 * server through RestApiCall and stores a local FeedbackDB row on success.
 */
package com.talvevik.timer;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvevik.R;
import com.talvevik.activity.AbhyashiFeedBack;
import com.talvevik.activity.AbhyasiRegistration;
import com.talvevik.activity.App;
import com.talvevik.activity.DashBoardActivity;
import com.talvevik.activity.FeedBack;
import com.talvevik.activity.Login;
import com.talvevik.activity.MyCustomDialog;
import com.talvevik.activity.Splash;
import com.talvevik.database.FeedbackDB;
import com.talvevik.database.FeedbackStruct;
import com.talvevik.model.FeedBackModel;
import com.talvevik.util.CallHelper;
import com.talvevik.util.Constant;
import com.talvevik.util.DeBug;
import com.talvevik.util.RestApiCall;
import com.talvevik.util.Utility;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;

/**
 * Kept as a single instance through getInstance. Several views and the editor are static, so they
 * point at the views from the most recent onCreateView call.
 */
public class TimerFragment extends Fragment {
    public static final String PREFS_NAME="MyPrefsFile";
    /**
     * Created in onCreateView and shared by saveNotification, clearNotification, the cancel button
     * and SendFeedback, so none of these may run before onCreateView.
     */
    public static SharedPreferences.Editor editor;
    static TextView please,note;
    public static TimerFragment mFragment=null;
    public static DonutProgress donutProgress=null;
    public static RoundImageView timerImage=null;
    /**
     * Mirrors the "requestSent" preference. While it is 1 the prompt reads as waiting for a
     * trainer and blinks on each tick; it goes back to -1 when a session starts or ends.
     */
    static int requestSent = -1;
    ImageView beforeSit;
    /**
     * Last known session phase: -1 not started, 0 running, 1 finished. It comes from the
     * "whichdata" extra, DashBoardActivity.data, or saved state, and mImageChangeReceiver shows
     * the image only when it is 0.
     */
    int data;
    TextView timeTxt;
    public SharedPreferences settings;
    Context dash;
    int flag=0;
    /**
     * Flipped on every timer tick while requestSent is 1, so the prompt alternates between green
     * and blue.
     */
    boolean switchcolor=true;
    /**
     * The feedback dialog from showDialog; mMessageReceiver checks isShowing on it to decide
     * whether a status message must wait.
     */
    Dialog dialog;
    private Timer timer;
    Button feedback;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    /**
     * Creates the fragment on the first call and returns that same object on every later call.
     */
    public static TimerFragment getInstance() {
        if(mFragment==null) {
            mFragment=new TimerFragment();
        }
        return mFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,  @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_timer, container,false);
        donutProgress = (DonutProgress) v.findViewById(R.id.donut_progress);
        please = (TextView) v.findViewById(R.id.textViewTimefragment);
        note=(TextView) v.findViewById(R.id.textNoteTimeFragment);
        timeTxt=(TextView)v.findViewById(R.id.time);
        beforeSit = (ImageView) v.findViewById(R.id.before_sitting_img);
        timerImage = (RoundImageView) v.findViewById(R.id.timer_img);
        feedback=(Button)v.findViewById(R.id.abhyashi_feedback);
        donutProgress.setInnerBackgroundColor(Color.TRANSPARENT);
        flag=0;
        timer = new Timer();
        dash = getActivity();
        feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if(Login.rollId!= Constant.PREFECT){
                    Intent i = new Intent(getActivity(), AbhyashiFeedBack.class);
                    startActivity(i);
                }else{
                    Intent i = new Intent(getActivity(), FeedBack.class);
                    startActivity(i);
                }

            }
        });
        timerImage.setImageResource(R.drawable.sitting);
        // On API 11 and later MODE_MULTI_PROCESS is used so values written by another process are
        // reloaded; older devices use MODE_PRIVATE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            settings = getActivity().getSharedPreferences(PREFS_NAME,Context.MODE_MULTI_PROCESS);
        }else{
            settings = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        editor = settings.edit();
        please.setText("Meditation Not Started");
        // -1 means no sitting yet, 0 a sitting in progress, and 1 a finished sitting; each branch
        // below sets visibility, texts and colours for that state.
        int status = settings.getInt("sittings status", -1);
        requestSent = settings.getInt("requestSent", -1);
        if (status == -1) {
            please.setText("Meditation Not Started");
            timeTxt.setText("00:00");
            timeTxt.setTextColor(Color.rgb(66, 145, 241));
            donutProgress.setVisibility(View.INVISIBLE);
            timerImage.setVisibility(View.INVISIBLE);
            beforeSit.setVisibility(View.VISIBLE);
            timerImage.setImageResource(R.drawable.sitting);
            note.setText("Note:When you Hear 'Start Now' you may start meditating.");
        } else if (status == 0) {
            // exitTime is read as milliseconds and compared with the current clock. If the key is
            // absent (-1), DashBoardActivity.minutes and seconds keep their existing values.
            long exitTime = settings.getLong("exitTime",-1);
            long timeNow = System.currentTimeMillis();
            if (exitTime != -1) {
                int secs = (int) ((timeNow - exitTime) / 1000);
                // Splits elapsed seconds into minutes and seconds. For example, 125 seconds since
                // exitTime gives minutes 125/60 = 2 and seconds 125%60 = 5.
                if(secs>60)
                {
                    DashBoardActivity.minutes= secs/60;
                    DashBoardActivity.seconds = secs%60;
                }

                else
                {
                    DashBoardActivity.minutes= 0;
                    DashBoardActivity.seconds = secs;
                }

            }

            timeTxt.setText(DashBoardActivity.gettime());
            String path = settings.getString("prefectImagePath", null);
            donutProgress.setVisibility(View.VISIBLE);
            timerImage.setVisibility(View.VISIBLE);
            beforeSit.setVisibility(View.GONE);
            // The sitting drawable is the placeholder while Picasso loads the stored image path
            // into the round view.
            Picasso.with(getContext()).load(path).placeholder(R.drawable.sitting).into(timerImage);
            please.setText("Meditation is going on!");
            timeTxt.setTextColor(Color.rgb(127, 214, 172));
            note.setText("Note:When you Hear 'That's all' you may stop meditating.");
        } else if (status == 1) {
            donutProgress.setVisibility(View.INVISIBLE);
            timerImage.setVisibility(View.INVISIBLE);
            beforeSit.setVisibility(View.VISIBLE);
            please.setText("That's All");
            note.setText("Note:When you Hear 'Start now' you may start meditating.");
            donutProgress.setInnerBackgroundColor(Color.TRANSPARENT);
            timeTxt.setTextColor(Color.rgb(66, 145, 241));
            timeTxt.setText("00:00");
            // The finished state clears "requestSent" in preferences right away with a synchronous
            // commit.
            editor.putInt("requestSent", -1);
            editor.commit();
            timerImage.setImageResource(R.drawable.sitting);
            // ask for feedback on the finished session
            String requestId = settings.getString("requestId", null);
            String preceptorName = settings.getString("preceptorName", null);
            // Opens the dialog only if a request id is stored and no other feedback dialog is
            // marked in progress. The flag is cleared again by the cancel button or a successful
            // submit.
            if (!TextUtils.isEmpty(requestId) && !Splash.inProgress) {
                Splash.inProgress = true;
                showDialog(requestId, preceptorName);
            }

        }
        // Runs after the status branches, so a pending request replaces whatever prompt they set.
        if (requestSent == 1)
        {
            if(Login.rollId!=Constant.SEEKER)
                please.setText("Waiting for Trainer to start the meditation session");
            else
                please.setText("Waiting for Heartfulness trainer to start the meditation session");

            note.setText("Note:When you Hear 'Start now' you may start meditating.");
        }


        // Phase and status broadcasts are handled by mMessageReceiver, which is unregistered in
        // onDestroyView and onDestroy.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,
                new IntentFilter("sittings"));
        // onDestroyView sets DashBoardActivity.flag to 1. When the view is rebuilt, the phase is
        // taken from DashBoardActivity.data and the flag is reset so the hand-off happens once.
        flag=DashBoardActivity.flag;
        if(flag==1)
        {
            data=DashBoardActivity.data;
            DashBoardActivity.flag=0;
        }
        // Applied after the DashBoardActivity hand-off, so a saved "data" value takes precedence.
        if (savedInstanceState!=null&&savedInstanceState.containsKey("data")){
            data=savedInstanceState.getInt("data");
        }
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mImageChangeReceiver,
                new IntentFilter("ImageChanged"));
        return v;
    }
    /**
     * Handles two kinds of broadcast: one with an "isFinal" extra carries a status message, and
     * any other is a phase update keyed by "whichdata".
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String message = intent.getStringExtra("message");
            // data is overwritten before the kind is checked, so a status broadcast also changes
            // it, to 0 when "whichdata" is absent.
            data=intent.getIntExtra("whichdata", 0);
            int isFinal = intent.getIntExtra("isFinal", -1);
            String requestId = intent.getStringExtra("requestId");
            // -1 is the default when "isFinal" is missing, so only broadcasts that carry it reach
            // the status-dialog path.
            if (-1 != isFinal) {
                // keep the status for later while the feedback dialog is open
                if (dialog != null && dialog.isShowing()) {
                    saveNotification(requestId, isFinal);
                } else {
                    showStatusDialog(isFinal, requestId);
                }
            } else {
                DeBug.ShowLogD("receiver", "Got message: " + message);
                please.setTextColor(Color.rgb(66,145,241));
                if(data==-1)
                {
                    donutProgress.setVisibility(View.INVISIBLE);
                    timerImage.setVisibility(View.INVISIBLE);
                    beforeSit.setVisibility(View.VISIBLE);
                    please.setText("Meditation Not Started");
                    note.setText("Note:When you Hear 'Start now' you may start meditating.");
                    timeTxt.setTextColor(Color.rgb(66, 145, 241));
                    timerImage.setImageResource(R.drawable.sitting);
                }
                else if(data==0)
                {
                    // A started session ends the waiting state, so the blinking prompt stops and
                    // the flasher is stopped.
                    requestSent= -1;
                    DashBoardActivity.stopflasher(context);
                    beforeSit.setVisibility(View.GONE);
                    donutProgress.setVisibility(View.VISIBLE);
                    timerImage.setVisibility(View.VISIBLE);
                    please.setText("Meditation is going on!");
                    note.setText("Note:When you Hear 'That's all' you may stop meditating.");
                    donutProgress.setInnerBackgroundColor(Color.TRANSPARENT);
                    timerImage.setImageResource(R.drawable.sitting);
                }
                else if(data==1)
                {
                    timerImage.setImageResource(R.drawable.sitting);
                    donutProgress.setVisibility(View.INVISIBLE);
                    timerImage.setVisibility(View.INVISIBLE);
                    beforeSit.setVisibility(View.VISIBLE);
                    please.setText("That's All");
                    note.setText("Note:When you Hear 'Start now' you may start meditating.");
                    // Zeroes the shared elapsed-time counters so the next session starts from
                    // nothing.
                    DashBoardActivity.seconds=0;
                    DashBoardActivity.minutes=0;
                    requestSent = -1;
                    timerImage.setImageResource(R.drawable.sitting);
                    // Same single-dialog guard as in onCreateView, but the request id and
                    // preceptor name come from the broadcast extras rather than preferences.
                    if (!Splash.inProgress) {
                        Splash.inProgress = true;
                        showDialog(intent.getStringExtra("requestId"), intent.getStringExtra("preceptorName"));
                    }

                }
            }
        }
    };
    @Override
    public void onResume(){
        super.onResume();
        // Registered here and unregistered in onPause, so clock ticks update the screen only while
        // the fragment is resumed.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(TimerReceiver,
                new IntentFilter("timer"));
        // Refreshes the clock and ring at once on resume instead of waiting for the next tick.
        if (settings.getInt("sittings status", -1) == 0) {
            timeTxt.setText(DashBoardActivity.gettime());
            donutProgress.setProgress(DashBoardActivity.getInc());
        }
    }
    /**
     * Caches its own preferences and editor on the first tick, opened with MODE_PRIVATE through
     * the host activity.
     */
    private BroadcastReceiver TimerReceiver = new BroadcastReceiver() {
        public  static final String PREFS_NAME="MyPrefsFile";
        public  SharedPreferences settings=null;
        public SharedPreferences.Editor editor=null;
        @Override
        public void onReceive(Context context, Intent intent) {
            if(settings==null)
                settings = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            if(editor==null)
                editor=settings.edit();
            int status=settings.getInt("sittings status", -1);
            donutProgress.setInnerBackgroundColor(Color.TRANSPARENT);
            // The time text changes only while a sitting is running or finished, but the ring
            // progress is set on every tick in every state.
            if(status == 0 || status == 1 )
            timeTxt.setText(DashBoardActivity.gettime());
            donutProgress.setProgress(DashBoardActivity.getInc());
            // Any state other than running puts the default sitting image back.
            if(status != 0){
                timerImage.setImageResource(R.drawable.sitting);
            }
            if(requestSent == 1){
                if(switchcolor){
                    please.setTextColor(Color.GREEN);
                    switchcolor=false;
                }else{
                    please.setTextColor(Color.rgb(66,145,241));
                    switchcolor=true;
                }
            }




        }

    };
    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(TimerReceiver);
        super.onPause();
    }

    @Override
    public void onDestroyView () {
        super.onDestroyView();
        // Signals the next onCreateView to take the phase from DashBoardActivity.data.
        DashBoardActivity.flag=1;
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        timer.cancel();
    }


    @Override
    public void onSaveInstanceState( Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreateView so the phase survives the fragment being recreated.
        outState.putInt("data", data);
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        NotificationManager mNotificationManager =  (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels every notification id collected in CallHelper.notilist, then empties the list so
        // none is cancelled twice.
        for(int i=0;i<CallHelper.notilist.size();i++)
        {
            mNotificationManager.cancel(CallHelper.notilist.get(i));
        }
        CallHelper.notilist.clear();
        timer.cancel();
    }

    /**
     * Stores a status message that arrived while the feedback dialog was open; the dismiss
     * listener in showDialog reads these keys and shows it later.
     */
    private void saveNotification(String p_requestId, int isFinal) {
        editor.putBoolean("IsNotificationPending", true);
        editor.putString("notificationRequestId", p_requestId);
        editor.putInt("isFinal", isFinal);
        editor.commit();
    }

    /**
     * Only lowers the pending flag; the stored request id and isFinal stay in preferences but are
     * ignored until the flag is set again.
     */
    private void clearNotification() {
        editor.putBoolean("IsNotificationPending", false);
        editor.commit();
    }

    /**
     * The broadcast "message" is an image file path. It is always saved as "prefectImagePath", so
     * onCreateView can load it for a running sitting, but it is shown here only when data is 0.
     */
    private BroadcastReceiver mImageChangeReceiver = new BroadcastReceiver() {
        protected   static final String PREFS_NAME="MyPrefsFile";
        public SharedPreferences.Editor editor;
        public  SharedPreferences settings;
        @Override
        public void onReceive(Context context, Intent intent) {

            String message = intent.getStringExtra("message");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                 settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS);
            }else{
                 settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            }
            editor = settings.edit();
            editor.putString("prefectImagePath", message);
            editor.commit();
            if(data==0)
            {
                DashBoardActivity.stopflasher(context);
                please.setText("Meditation Going on");
                note.setText("Note:When you Hear 'That's all' you may stop meditating.");
                Bitmap bmp= BitmapFactory.decodeFile(message);
                try{
                    // throws when the file could not be decoded
                    bmp.getHeight();
                    timerImage.setImageBitmap(bmp);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

        }
    };
    /**
     * An isFinal of 0 gets the message about logging in tomorrow; any other value gets the
     * completion message. Both buttons lower the pending flag.
     */
    void showStatusDialog(final int isFinal,final String requestId) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle("Heartfulness Meditation");
        if (isFinal == 0) {
            dialog.setMessage("Please login tomorrow to continue meditation." +
                    " Please use the option of \"New to Heartfulness Meditation?\"");
        } else {
            dialog.setMessage("Your introduction to Heartfulness meditation has been completed.\n" +
                    " Click OK to register as an Abhyasi or CANCEL to continue as a Seeker.");
        }
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,
                                int which) {
                dialog.dismiss();
                // OK opens registration only for exactly 1; other non-zero values show the
                // completion text but open nothing.
                if(isFinal == 1)
                    showRegistrationScreen(isFinal,requestId);
                clearNotification();
            }
        });
        dialog.setNeutralButton("Cancel",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,
                                int which) {
                dialog.dismiss();
                clearNotification();
            }
        });
        dialog.create();
        dialog.show();
    }
    /**
     * Builds the feedback dialog from a custom layout and keeps it in the dialog field. Its
     * buttons are wired after show(), which works because they belong to the inflated view.
     */
    void showDialog(final String requestId, final String preceptorName) {
        LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.feedback_dialog, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        Button submit = (Button) view.findViewById(R.id.feedback_submit);
        Button cancel = (Button) view.findViewById(R.id.feedback_cancel);
        final EditText feedback = (EditText) view.findViewById(R.id.feedback_dialog_edit);
        Toolbar mToolbar =(Toolbar)view.findViewById(R.id.toolbar);
        mToolbar.setTitleTextColor(Color.parseColor("#FFFFFF"));
        mToolbar.setTitle("Feedback");

        builder.setView(view);
        builder.setCancelable(true);
        dialog = builder.create();
        // Resizes the window when the keyboard opens so the feedback field stays visible.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // show a status message that arrived while this dialog was open
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Reads the keys written by saveNotification. The defaults of "" and 0 apply only
                // if the flag is set without them.
                boolean isNotification = settings.getBoolean("IsNotificationPending", false);
                if (isNotification) {
                    String requestId = settings.getString("notificationRequestId", "");
                    int isFinal = settings.getInt("isFinal", 0);
                    showStatusDialog(isFinal, requestId);
                }
            }
        });
        dialog.show();
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Trimming makes whitespace-only input count as empty, so it gets the toast and no
                // request.
                String feedbackText = feedback.getText().toString().trim();
                if (TextUtils.isEmpty(feedbackText)) {
                    Toast.makeText(getActivity(), "Please enter a Feedback",
                            Toast.LENGTH_SHORT).show();
                } else {
                    if (Utility.isConnected(getActivity())) {
                        // Parameter order is request id, current time in milliseconds as text,
                        // feedback text and preceptor name, matching the params indices in
                        // doInBackground.
                        new SendFeedback(dialog)
                                .execute(requestId,
                                        String.valueOf(Calendar.getInstance().getTimeInMillis()),
                                        feedbackText, preceptorName);
                    } else {
                        Utility.noInternetToast(getActivity());
                    }
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Lowering the flag lets a later finish broadcast open a new dialog. The dismiss
                // also fires the listener above, which may show a pending status message.
                Splash.inProgress = false;
                Log.i("dialog","cancel button inprogress "+Splash.inProgress);
                dialog.dismiss();
                // Commits whatever edits are pending on the shared editor.
                editor.commit();
            }
        });
    }



    /**
     * Passes the request id to AbhyasiRegistration under the "RequestID" extra.
     */
    void showRegistrationScreen(int isFinal,String p_requestId) {
        if(isFinal == 1)
        {
            Intent regnIntent = new Intent(getActivity(), AbhyasiRegistration.class);
            regnIntent.putExtra("RequestID",p_requestId);
            startActivity(regnIntent);
        }
    }
    /**
     * Formats the milliseconds as 12-hour local time in the default zone, then converts that text
     * to 24-hour UTC. For example, a local 02:10 PM on a device at UTC+05:30 comes out as 08:40,
     * with seconds dropped.
     */
    String convertMillisToServerFormat(String millis) {
        long millitime = Long.parseLong(millis);
        Date time = new Date(millitime);
        // No locale is given here or in the 12-hour parser, so month names and the AM/PM marker
        // both use the default locale and the round trip matches.
        SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy hh:mm aaa");
        return converInServerRequiredFormate(format.format(time), 0);
    }

    public String  converInServerRequiredFormate(String time, int istwntyfour)
    {
        String date = "";
        try
        {
            SimpleDateFormat format=new SimpleDateFormat("dd-MMM-yyyy HH:mm");
            // 0 selects the 12-hour pattern with an AM/PM marker; any other value keeps the
            // 24-hour pattern.
            if(istwntyfour==0)
            {
                format=new SimpleDateFormat("dd-MMM-yyyy hh:mm aaa");
            }
            // An unparsable string is only logged, and the method then returns the empty string.
            Date newDate = format.parse(time);
            SimpleDateFormat format1=new SimpleDateFormat("dd-MMM-yyyy HH:mm", Locale.US);
            // The output text is in UTC because of this formatter's zone; setting the calendar's
            // zone does not change the instant being formatted.
            format1.setTimeZone(TimeZone.getTimeZone("UTC"));
            Calendar c=Calendar.getInstance();
            c.setTime(newDate);
            c.setTimeZone(TimeZone.getTimeZone("UTC"));
            date=format1.format(c.getTime());
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        return date;
    }
    /**
     * Shows a progress DialogFragment, posts the feedback off the main thread and returns "1" or
     * "-1". onPostExecute then removes the progress dialog and, on success, closes the feedback
     * dialog.
     */
    class SendFeedback extends AsyncTask<String, Void, String> {
        Dialog dialog;
        SendFeedback(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        protected void onPreExecute(){
            // Removes any earlier fragment with the same tag before showing a new one, so only one
            // progress dialog exists.
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("My custom Dialog");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);
            DialogFragment newFragment = new MyCustomDialog();
            newFragment.show(ft, "My custom Dialog");
        }
        @Override
        protected String doInBackground(String... params) {
            RestApiCall mRestApiCall = new RestApiCall(getActivity());
            FeedBackModel feed = new FeedBackModel();
            feed.setRequestId(""+params[0]);
            feed.setLogDateTime(convertMillisToServerFormat(params[1]));
            feed.setFeedback(params[2]);
            feed.setAppID(Login.iStudId);
            feed.setIsFromPreceptor("0");
            feed.setParentFeedbackID("0");
            String responce=mRestApiCall.sendFeedback(((App)getActivity().getApplication()),feed);
            // A null or "0" response means failure. Any other response is taken as the new
            // feedback id, and Integer.parseInt throws if it or params[0] is not numeric.
            if(responce!=null&&!responce.equals("0"))
            {
                FeedbackStruct mFeedbackStruct=new FeedbackStruct();
                mFeedbackStruct.setRequestId(Integer.parseInt(params[0]));
                // The local row keeps the raw millisecond string, while the server gets the
                // formatted UTC time.
                mFeedbackStruct.setDateTime(params[1]);
                mFeedbackStruct.setAbhyashiAppId(Login.iStudId);
                mFeedbackStruct.setIsFromPreceptor("0");
                mFeedbackStruct.setIsInServer("1");
                mFeedbackStruct.setFeedBack(params[2]);
                mFeedbackStruct.setFeedbackId(Integer.parseInt(responce));
                mFeedbackStruct.setPreceptorAppId("");
                mFeedbackStruct.setFeedbackHstryId(0);
                mFeedbackStruct.setPreceptorName(params[3]);
                FeedbackDB mFeedbackDB=FeedbackDB.getInstance(getActivity());
                mFeedbackDB.addRow(mFeedbackStruct);
                return "1";
            }
            else
            {
                return "-1";
            }
        }

        @Override
        protected void onPostExecute(final String result) {
            // Stops if the fragment is no longer attached, since every step below needs the
            // activity.
            if (getActivity() == null) return;
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("My custom Dialog");
            if (prev != null) {
                if(prev.isVisible())
                {
                    ((DialogFragment) prev).dismiss();
                }
                ft.remove(prev);
                // Allowing state loss lets this removal run even after the activity has saved its
                // state.
                ft.commitAllowingStateLoss();
            }
            if (result.equals("-1")) {
                Toast.makeText(getActivity(),
                        "Failed to submit, Pl Submit again!",
                        Toast.LENGTH_SHORT).show();
            } else {
                // Clearing "requestId" means onCreateView, which needs a non-empty id, does not
                // reopen feedback for the same session.
                if (Splash.inProgress) {
                    Splash.inProgress = false;
                    Log.i("dialog", "submit button inprogress " + Splash.inProgress);
                    dialog.dismiss();
                    editor.putString("requestId", "");
                    editor.commit();
                    Toast.makeText(getActivity(),
                            "Success!",
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


}
