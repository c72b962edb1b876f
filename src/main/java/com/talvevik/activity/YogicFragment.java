/*
 * Lets the user request a "Sitting with Yogic Transmission", either now or at a picked date and
 * time. It lists upcoming requests of that type from the local database and shows how many
 * trainers the server reports as available. A Now tap goes through the disclaimer dialog to
 * onAgree, then requestForSitting, requestSitting and the RequestSittings task, whose server reply
 * decides between toasts, alert dialogs, or saving the request and starting the wait. Waiting
 * state lives in the shared preferences file (requestSent, requestID, RequestTime, sittings
 * status) plus the static progressCounter, so it survives the view being rebuilt. Progress arrives
 * as local "timerYogic" broadcasts, and the host activity must implement hide.
 */
package com.talvevik.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.DigitalClock;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.talvevik.Helpers.DisclaimerListener;
import com.talvevik.R;
import com.talvevik.adapter.YogicUpdatesAdapter;
import com.talvevik.database.AbhyasiDatabase;
import com.talvevik.database.AbhyasiInfoStruct;
import com.talvevik.model.RequestSittingModel;
import com.talvevik.util.Constant;
import com.talvevik.util.DeBug;
import com.talvevik.util.RestApiCall;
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

public class YogicFragment extends Fragment implements View.OnClickListener, DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener, DisclaimerListener {

    /**
     * Name of the preferences file read and written through the keys used below; the static editor
     * is reassigned to it on each onCreateView.
     */
    public static final String PREFS_NAME = "MyPrefsFile";
    public static SharedPreferences.Editor editor;
    public SharedPreferences settings;
    /**
     * Seconds elapsed since the current request was sent; seeded from the saved RequestTime when
     * the view is rebuilt, reset to zero on a new request, and compared by TimerReceiver against
     * the 600-second limit.
     */
    public static int progressCounter = 0;
    RecyclerView rv;
    LinearLayoutManager llm;
    TextView tvWaitingMsg;
    TextView tvPrefectAvailability;
    TextView update;
    EditText editNoOfAbhyasi;
    YogicUpdatesAdapter adapter;
    TextView date;
    ImageButton btnRefresh;

    /**
     * Requests of sittingType whose date is still in the future; rebuilt both on view creation and
     * after a successful request.
     */
    List<AbhyasiInfoStruct> updates;
    String sittingType = "Sitting with Yogic Transmission";
    Button setdate, settime;
    /**
     * Date and time chosen in the pickers, with mMonth zero-based as Calendar expects; combined
     * into the scheduled timestamp once the time is confirmed.
     */
    int mYear;
    int mMonth;
    int mDay;
    int mHour;
    int mMinute;
    Calendar cal;
    TimePickerDialog dialog;
    DigitalClock dc;
    Button feedback;
    ProgressBar pbRequestProgress;

    String prefects;
    String stNoOfAbhyasi;

    /**
     * True only between onDateSet and the end of onTimeSet, so the time picker opens only after a
     * date has been picked.
     */
    Boolean isDateSet = false;

    /**
     * The host activity, cast in initControls; it is told to hide after the server accepts a
     * request.
     */
    hide hideCallback;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pan mode keeps the focused field, such as the abhyasi count, visible when the keyboard
        // opens, without resizing the layout.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.fragment_relaxation, container, false);

        initControls(v);
        isDateSet = false;
        // This check runs before Login.rollId is reloaded from preferences further down, so it
        // uses the value Login already holds; seekers neither see nor fill in the count field.
        if (Login.rollId == Constant.SEEKER) {
            update.setVisibility(View.GONE);
            editNoOfAbhyasi.setVisibility(View.GONE);
        }

        Button Now = (Button) v.findViewById(R.id.now);
        Date todaydate = Calendar.getInstance().getTime();
        SimpleDateFormat format = new SimpleDateFormat("EEEE MMMM d, yyyy");
        String s = format.format(todaydate);
        date.setText(s);
        dc.setTextSize(40);
        dc.setTextColor(getResources().getColor(R.color.colorPrimary));

        updates = new ArrayList<>();
        final AbhyasiDatabase mAbhyasiDatabase = AbhyasiDatabase.getInstance(getActivity());
        // Loads every stored request of this sitting type; the loop then drops past ones in place,
        // stepping i back after each removal so the element shifted into slot i is not skipped.
        updates = mAbhyasiDatabase.getDataAccType(sittingType);
        updates = mAbhyasiDatabase.getDataAccType(sittingType);
        for (int i = 0; i < updates.size(); i++) {
            if (getIsPast(updates.get(i))) {
                updates.remove(i);
                --i;
            }
        }
        adapter = new YogicUpdatesAdapter(updates);
        rv.setAdapter(adapter);

        settings = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = settings.edit();
        // Restores the user id and role from preferences, falling back to an empty id and the
        // ABHYSSI role when nothing was saved.
        Login.iStudId = settings.getString("iStudId", "");
        Login.rollId = settings.getInt("ROLE_ID", Constant.ABHYSSI);

        feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Trainers (PREFECT) go to FeedBack; every other role goes to AbhyashiFeedBack.
                if (Login.rollId != Constant.PREFECT) {
                    Intent i = new Intent(getActivity(), AbhyashiFeedBack.class);
                    startActivity(i);
                } else {
                    Intent i = new Intent(getActivity(), FeedBack.class);
                    startActivity(i);
                }
            }
        });

        Now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A trainer marked available (available == 1) must go unavailable first; anyone
                // else goes on to the disclaimer, whose answer comes back in onAgree.
                if (Login.rollId == Constant.PREFECT && settings.getInt("available", 0) == 1) {
                    Toast.makeText(getActivity(), "Please make yourself Unavailable before requesting meditation.", Toast.LENGTH_SHORT).show();
                } else {
                    callDisclaimer();
                }

            }
        });

        // Restores the waiting state after the view is rebuilt: requestSent == 1 means a request
        // was accepted earlier and nothing has ended the wait since.
        if (settings.getInt("requestSent", -1) == 1) {
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver((TimerReceiver),
                    new IntentFilter("timerYogic")
            );
            tvWaitingMsg.setVisibility(View.VISIBLE);
            pbRequestProgress.setVisibility(View.VISIBLE);
            long RequestTime = settings.getLong("RequestTime", System.currentTimeMillis());
            // Whole seconds since the request, because the long division truncates before the
            // cast; a request made 125,500 ms ago gives 125. A missing RequestTime defaults to
            // now, giving 0.
            double timdiff = (System.currentTimeMillis() - RequestTime) / 1000;
            // Within the ten-minute window the countdown resumes from the elapsed seconds; past
            // it, the wait is ended at once through stopped().
            if (timdiff <= (10 * 60)) {

                progressCounter = (int) timdiff;
                startCountDownTimer();
            } else {
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(TimerReceiver);
                stopped();
            }

        } else {
            tvWaitingMsg.setVisibility(View.GONE);
            pbRequestProgress.setVisibility(View.GONE);
        }
        // The trainer count is fetched on every view creation and again on each refresh tap.
        new checkRequestsAndPrefects().execute();
        return v;
    }

    /**
     * Shows the disclaimer with this fragment as its listener, so the user's answer lands in
     * onAgree.
     */
    private void callDisclaimer() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        DisclaimerDialog dialogFragment = new DisclaimerDialog();
        dialogFragment.setListener(this);
        dialogFragment.show(fm, "");
    }

    private void initControls(View v) {
        date = (TextView) v.findViewById(R.id.vdate);
        tvWaitingMsg = (TextView) v.findViewById(R.id.tvWaitingMsg);
        update = (TextView) v.findViewById(R.id.vupdates);
        tvPrefectAvailability = (TextView) v.findViewById(R.id.tvPrefectAvailability);
        editNoOfAbhyasi = (EditText) v.findViewById(R.id.editYogicSittings);

        dc = (DigitalClock) v.findViewById(R.id.digitalClock);
        feedback = (Button) v.findViewById(R.id.abhyashi_feedback);

        pbRequestProgress = (ProgressBar) v.findViewById(R.id.pbRequestProgress);
        btnRefresh = (ImageButton) v.findViewById(R.id.btnRefresh);
        btnRefresh.setOnClickListener(this);
        rv = (RecyclerView) v.findViewById(R.id.rv);
        rv.setHasFixedSize(true);
        llm = new LinearLayoutManager(getActivity());
        rv.setLayoutManager(llm);
        // Throws ClassCastException if the host activity does not implement hide.
        hideCallback = (hide) getActivity();
    }

    public void showRegisterAbhyasiDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle("Register on Heartfulness")
                .setMessage("You have completed you initials sittings, Now you can become a member of Hearfulness Meditation. \nYou want to register now?  ")

                // Specifying a listener allows you to take an action before dismissing the dialog.
                // The dialog is automatically dismissed when a dialog button is clicked.
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                        // Passes the stored requestId string, empty if none was saved, to the
                        // registration screen.
                        String requestId = settings.getString("requestId", "");
                        Intent rengIntent = new Intent(getActivity(), AbhyasiRegistration.class);
                        rengIntent.putExtra("requestId", requestId);
                        startActivity(rengIntent);
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                })
                .show();
    }

    /**
     * Receives the "timerYogic" broadcasts while a request is pending; each one redraws the
     * progress bar from progressCounter rather than from the intent.
     */
    private BroadcastReceiver TimerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Boolean started = intent.getBooleanExtra("started", false);
            if (settings.getInt("requestSent", -1) == 1) {
                // 10 * 60 is the ten-minute wait in seconds; once progressCounter reaches it, or
                // requestSent is no longer 1, the wait ends through stopped().
                if (progressCounter < (10 * 60)) {
                    pbRequestProgress.setProgress(progressCounter);
                    if (Login.rollId != Constant.SEEKER) {
                        tvWaitingMsg.setText("Waiting for Trainer to start the meditation session");
                    } else {
                        tvWaitingMsg.setText("Waiting for Heartfulness trainer to start the meditation session");
                    }
                    DeBug.ShowLog("ProgressCounter", "" + progressCounter);
                } else {
                    stopped();
                }

            } else {
                stopped();
            }

            // Checked last, so a broadcast carrying started always shows "Request Accepted", even
            // when the same broadcast ran stopped().
            if (started) {
                tvWaitingMsg.setText("Request Accepted");
            }
        }
    };

    private void startCountDownTimer() {
        // Starts the timer kept by DashBoardActivity from the current time; its ticks come back as
        // broadcasts to TimerReceiver.
        DashBoardActivity.starttimer(getActivity(), System.currentTimeMillis());
    }

    /**
     * Ends the wait: stops the dashboard timer and flasher, detaches the receiver and fills the
     * bar to its 600 end value. The message depends on whether requestSent is still 1.
     */
    private void stopped() {
        DashBoardActivity.stoptimer(getActivity());
        DashBoardActivity.stopflasher(getActivity());
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(TimerReceiver);
        if (settings.getInt("requestSent", -1) == 1) {
            tvWaitingMsg.setText("Request not accepted as no trainers are available now.  Please login at a different time.");
        } else {
            tvWaitingMsg.setText("Request not accepted.");
        }
        pbRequestProgress.setProgress(10 * 60);
    }

    /**
     * Sends one AbhyasiInfoStruct to the server off the main thread and maps the reply to an int:
     * a positive request id, 0 for no trainer, or a negative code from -1 to -4 that onPostExecute
     * turns into a message.
     */
    private class RequestSittings extends AsyncTask<AbhyasiInfoStruct, Void, Integer> {

        ProgressDialog dialog;

        CharSequence ErrorMesg = "Please Check the Information you have Inserted OR \nCheck your Internet Connection";
        Context mContext;
        long time = 0;

        public RequestSittings(FragmentActivity activity) {
            mContext = activity;
        }

        @Override
        protected void onPreExecute() {
            time = System.currentTimeMillis();
            dialog = new ProgressDialog(getActivity());
            dialog.setMessage("Requesting...");
            dialog.show();
        }

        @Override
        protected Integer doInBackground(AbhyasiInfoStruct... mAbhyasiInfo) {
            int result = 0;
            AbhyasiInfoStruct mAbhyasiInfoStruct = new AbhyasiInfoStruct();
            // Only the first struct passed to execute is used.
            mAbhyasiInfoStruct = mAbhyasiInfo[0];
            RequestSittingModel model = new RequestSittingModel();
            model.setAbhyashiAppId(mAbhyasiInfoStruct.getAbhyasiAppId());
            model.setIsNow(mAbhyasiInfoStruct.getIsNow());
            // The local "dd-MMM-yyyy HH:mm" timestamp is converted to UTC before sending.
            model.setLogDateTime(converInServerRequiredFormate(mAbhyasiInfoStruct.getSitting_date()));
            model.setNoOfAbhyashi(mAbhyasiInfoStruct.getNoOfAbhyasi());
            model.setSittingType(mAbhyasiInfoStruct.getSitting_type());

            RestApiCall mRestApiCall = new RestApiCall(getActivity());

            String responce = mRestApiCall.requestForSitting((App) getActivity().getApplication(), model);
            if (!TextUtils.isEmpty(responce)) {

                // Any reply containing "-1" counts as a connection problem. Otherwise the reply is
                // split on commas and its first field parsed, so "57,..." gives request id 57 and
                // "-3,..." gives -3; the exact reply "0," means no trainer.
                if (responce.contains("-1")) {
                    result = -1;//-1 means internet connection problem while sending request
                } else if (!responce.equals("0,")) {
                    String[] temp = responce.split(",");
                    try {
                        result = Integer.parseInt(temp[0]);
                    } catch (NumberFormatException e) {
                        result = -1;
                    }
                    // Only a positive id stores the request locally, which is what makes it appear
                    // in the list rebuilt in onPostExecute.
                    if (result > 0) {
                        AbhyasiDatabase mAbhyasiDatabase = AbhyasiDatabase.getInstance(mContext);
                        mAbhyasiDatabase.addAbhyasiProfile(mAbhyasiInfoStruct);
                    }
                } else if (responce.contains("0")) {
                    result = 0; //0 means trainer not available
                }
            } else {
                result = -1;//-1 means internet connection problem while sending request
            }

            DeBug.ShowLog("AbhyasiId", "AbhyasiId : " + responce);

            // Set after every attempt, whatever the result.
            editor.putBoolean("ABHYASI_REQUESTED", true);
            editor.commit();
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            String userType;

            // Any role but SEEKER is addressed as Practitioner in the alerts below.
            if (Login.rollId == Constant.SEEKER) {
                userType = "Seeker";
            } else {
                userType = "Practitioner";
            }

            if (result == -1) {
                Toast.makeText(mContext, "There is some internet connection problem. Please check your phone internet.", Toast.LENGTH_SHORT).show();
            } else if (result == 0) {
                Toast.makeText(mContext, "There is no Trainer available at this time.", Toast.LENGTH_SHORT).show();
                editor.putInt("sittingStarted", 0);
                editor.commit();
            } else if (result > 0) {
                editor.putInt("requestSent", 1);
                editor.putInt("requestID", result);
                editor.putInt("sittingStarted", 0);
                editor.putInt("START_CHECKING", 0);
                editor.commit();
                Toast.makeText(mContext, "Request sent.", Toast.LENGTH_SHORT).show();

                final AbhyasiDatabase mAbhyasiDatabase = AbhyasiDatabase.getInstance(getActivity());
                updates = mAbhyasiDatabase.getDataAccType(sittingType);
                for (int i = 0; i < updates.size(); i++) {
                    if (getIsPast(updates.get(i))) {
                        updates.remove(i);
                        --i;
                    }
                }
                adapter = new YogicUpdatesAdapter(updates);
                rv.setAdapter(adapter);

                // Resets the dashboard clock and the counter so the new wait starts from zero;
                // RequestTime is saved so a rebuilt view can resume from it.
                DashBoardActivity.seconds = 0;
                DashBoardActivity.minutes = 0;
                progressCounter = 0;
                editor.putLong("RequestTime", System.currentTimeMillis());
                editor.commit();
                startCountDownTimer();

                DashBoardActivity.startflasher(mContext);

                hideCallback.hide();

            } else if (result == -2) {
                android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(getActivity());
                alert.create();
                alert.setTitle("Please Confirm ");
                alert.setMessage("Dear " + userType + "\n\nYou have already taken a meditation session in this week, Please take one session a week using this App.");
                alert.setCancelable(true);
                alert.setPositiveButton("OK", null);
                alert.show();
            } else if (result == -3) {
                android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(getActivity());
                alert.create();
                alert.setTitle("Please Confirm ");
                alert.setMessage("Dear " + userType + "\n\nYou have just sent request for a meditation session. Or you may have just taken a session.");
                alert.setCancelable(true);
                alert.setPositiveButton("OK", null);
                alert.show();
            } else if (result == -4) {
                android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(getActivity());
                alert.create();
                alert.setTitle("Please Confirm ");
                alert.setMessage("Dear " + userType + "\n\nYou have already taken a meditation session today. You can take another one only on the next day.");
                alert.setCancelable(true);
                alert.setPositiveButton("OK", null);
                alert.show();
            }
        }
    }

    /**
     * Sends an immediate request (isNow 1) stamped with the current local time; noOfAbhyasi is the
     * text of the count field, "0" when it was left empty.
     */
    private void requestSitting(String noOfAbhyasi) {
        if (Utility.isConnected(getActivity())) {

            // A "sittings status" of 0 means a meditation is running and blocks the request; 1 is
            // reset to -1 before going on; -1 or a missing key goes straight on.
            int status = settings.getInt("sittings status", -1);
            if (status == 0) {
                Toast.makeText(getActivity(), "Meditation is going on.", Toast.LENGTH_LONG).show();

            } else {

                if (status == 1) {
                    editor.putInt("sittings status", -1);
                    editor.commit();
                }

                long CurrentTime = System.currentTimeMillis();
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(CurrentTime);
                // Same pattern and default locale that getIsPast and converInServerRequiredFormate
                // parse with.
                DateFormat formatter1 = new SimpleDateFormat("dd-MMM-yyyy HH:mm");
                String timeStamp = formatter1.format(calendar.getTime());

                AbhyasiInfoStruct mAbhyasiInfoStruct = new AbhyasiInfoStruct();
                mAbhyasiInfoStruct.setAbhyasiAppId(Login.iStudId);
                mAbhyasiInfoStruct.setSitting_type(sittingType);
                mAbhyasiInfoStruct.setSitting_date(timeStamp);
                mAbhyasiInfoStruct.setIsNow(1);
                mAbhyasiInfoStruct.setNoOfAbhyasi(noOfAbhyasi);

                RequestSittings mRequestSittings = new RequestSittings(getActivity());
                mRequestSittings.execute(mAbhyasiInfoStruct);
            }
        } else {
            Utility.noInternetToast(getActivity());
        }
    }

    @Override
    public void onClick(View view) {
        // setdate and settime are matched by reference; the refresh button is matched by id.
        if (view == setdate) {
            cal = Calendar.getInstance();
            DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
            dialog.show();
        }
        if (view == settime) {
            if (isDateSet) {
                cal = Calendar.getInstance();
                dialog = new TimePickerDialog(getActivity(), this, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), false);
                dialog.show();
            } else {
                Toast.makeText(getActivity(), "Please set the Date First ", Toast.LENGTH_LONG).show();
            }
        }

        if (view.getId() == R.id.btnRefresh) {
            new checkRequestsAndPrefects().execute();
        }
    }

    /**
     * True when the item's sitting time is earlier than now. If the date cannot be parsed, temps
     * keeps the moment it was created, which is no later than pre, so the item counts as past
     * unless both fall in the same millisecond.
     */
    public Boolean getIsPast(AbhyasiInfoStruct item) {
        Boolean flag = false;
        String St = item.getSitting_date();
        Calendar temps = Calendar.getInstance();
        try {
            SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy HH:mm");
            Date newDate = format.parse(St);
            temps.setTime(newDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar pre = Calendar.getInstance();
        if (temps.compareTo(pre) == -1) //past
        {
            flag = true;
        }
        return flag;
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {

        String apm = " am";

        mHour = hourOfDay;
        mMinute = minute;

        if (hourOfDay >= 12) {
            hourOfDay = hourOfDay - 12;
            apm = " pm";
        }

        int displayHour = hourOfDay == 0 ? 12 : hourOfDay;

        settime.setText("" + displayHour + " : " + minute + apm);

        // A scheduled request goes out only after this confirmation; it carries isNow 0 and no
        // abhyasi count.
        if (isDateSet) {
            android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(getActivity());
            alert.create();
            alert.setTitle("Please Confirm ");
            alert.setMessage("Are you sure, you want to take this meditation now ?\n\n" + setdate.getText() + "\n" + settime.getText());
            alert.setCancelable(true);
            alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            int status = settings.getInt("sittings status", -1);
                            if (status == 0) {
                                Toast.makeText(getActivity(), "Meditation is going on.", Toast.LENGTH_LONG).show();

                            } else {

                                if (status == 1) {
                                    editor.putInt("sittings status", -1);
                                    editor.commit();
                                }

                                java.util.Calendar calendar = java.util.Calendar.getInstance();
                                // The month is already zero-based from the date picker, so it is
                                // passed to Calendar unchanged.
                                calendar.set(mYear, mMonth, mDay, mHour, mMinute);
                                SimpleDateFormat formatter1 = new SimpleDateFormat("dd-MMM-yyyy HH:mm");
                                String timeStamp = formatter1.format(calendar.getTime());

                                AbhyasiInfoStruct mAbhyasiInfoStruct = new AbhyasiInfoStruct();
                                mAbhyasiInfoStruct.setAbhyasiAppId(Login.iStudId);
                                mAbhyasiInfoStruct.setSitting_type(sittingType);
                                mAbhyasiInfoStruct.setSitting_date(timeStamp);
                                mAbhyasiInfoStruct.setIsNow(0);

                                new YogicFragment.RequestSittings(getActivity()).execute(mAbhyasiInfoStruct);

                            }
                        }
                    }

            );

            alert.show();

        }

        // The buttons and isDateSet reset whether or not the request was confirmed, so the next
        // scheduled request starts again from the date.
        setdate.setText("SET DATE");
        settime.setText("SET TIME");
        isDateSet = false;

    }


    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

        mYear = year;
        mMonth = monthOfYear;
        mDay = dayOfMonth;

        // monthOfYear is zero-based and indexes this table directly; day 5 with index 4 gives
        // "5-May-" followed by the year. The label is for display only; the request is built from
        // mYear, mMonth and mDay.
        String[] months = {"Jan", "Feb", "Mar", "April", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
        String s = Integer.toString(dayOfMonth) + "-" + months[monthOfYear] + "-" + Integer.toString(year);
        isDateSet = true;
        setdate.setText(s);
    }

    @Override
    public void onAgree(boolean isAgreed) {
        if (isAgreed) {
            requestForSitting();
        }
    }

    private void requestForSitting() {
        stNoOfAbhyasi = editNoOfAbhyasi.getText().toString();

        if (TextUtils.isEmpty(stNoOfAbhyasi)) {
            stNoOfAbhyasi = "0";
        }

        // Seekers send at once. Other roles get a rules dialog with a checkbox; tapping Yes
        // without ticking it only shows a toast, and since the dialog closes on any button, the
        // user must tap Now again.
        if (Login.rollId == Constant.SEEKER) {
            requestSitting(stNoOfAbhyasi);
        } else {

            android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(getActivity());
            alert.create();
            LayoutInflater factory = LayoutInflater.from(getActivity());
            final View eulaLayout = factory.inflate(R.layout.checkbox, null, false);
            final CheckBox dontShowAgain = (CheckBox) eulaLayout.findViewById(R.id.skip);
            alert.setView(eulaLayout);

            alert.setTitle("Please Confirm ");
            alert.setMessage("1. Please take one meditation session per week.\n\n2. Once the meditation starts, your phone calls and voice will be Muted.\n\nDo you accept it ?");
            alert.setCancelable(true);
            alert.setPositiveButton("Yes",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            if (!dontShowAgain.isChecked()) {
                                Toast.makeText(getActivity(), "Please mark the checkbox.", Toast.LENGTH_LONG).show();

                            } else {

                                requestSitting(stNoOfAbhyasi);

                            }
                        }
                    }

            );
            alert.setNegativeButton("No", null);
            alert.show();
        }
    }

    /**
     * Reads the string as local time in the default zone and locale, then writes the same instant
     * in UTC with US month names; in a zone five and a half hours ahead of UTC, 14:30 becomes
     * 09:00. An unparseable input returns "".
     */
    public String converInServerRequiredFormate(String time) {
        String date = "";
        try {

            SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy HH:mm");
            Date newDate = format.parse(time);
            SimpleDateFormat format1 = new SimpleDateFormat("dd-MMM-yyyy HH:mm", Locale.US);
            format1.setTimeZone(TimeZone.getTimeZone("UTC"));
            Calendar c = Calendar.getInstance();
            c.setTime(newDate);
            c.setTimeZone(TimeZone.getTimeZone("UTC"));
            date = format1.format(c.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    @Override
    public void onDestroy() {
        // Detaches the timer receiver so broadcasts stop reaching this fragment once it is
        // destroyed.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(TimerReceiver);
        super.onDestroy();
    }

    public interface hide {
        void hide();
    }

    /**
     * Fetches the available-trainer count in the background; the result travels through the
     * prefects field, not through the returned 0.
     */
    class checkRequestsAndPrefects extends AsyncTask<String, Void, Integer> {

        private ProgressDialog pdialog;

        @Override
        protected void onPreExecute() {
            pdialog = new ProgressDialog(getActivity());
            pdialog.setMessage("Loading...");
            pdialog.show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            // Returns early when the fragment is already detached from its activity.
            if (getActivity() == null) {
                return 0;
            }
            RestApiCall call = new RestApiCall(getActivity());
            String appId = settings.getString("iStudId", "");
            App app = (App) getActivity().getApplication();
            prefects = call.getNoOfPrefect(app, appId);
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (pdialog != null && pdialog.isShowing()) {
                pdialog.dismiss();
            }

            // An empty or null reply shows 0 trainers.
            if (!TextUtils.isEmpty(prefects)) {
                fillTextView(R.id.tvPrefectAvailability, "No. of available Trainers : " + prefects);
            } else {
                fillTextView(R.id.tvPrefectAvailability, "No. of available Trainers : 0");
            }
        }
    }

    /**
     * Looks the view up in the whole activity layout rather than only this fragment's view, and
     * does nothing once the fragment is detached.
     */
    private void fillTextView(int id, String text) {
        if (getActivity() == null) {
            return;
        }
        TextView tv = (TextView) getActivity().findViewById(id);
        tv.setText(text);

    }
}
