/*
 * Shows feedback records in a ListView in one of two modes chosen by setShowEditButton: a summary
 * mode with serial number, a role-dependent name, the date and an edit image, and a detail mode
 * with the feedback text and its full date and time. Tapping a summary row opens one of two
 * history activities, depending on whether the record came from a preceptor. The edit image either
 * opens a dialog to revise the latest stored feedback, which SendFeedback posts to the server and
 * saves locally, or runs GetFeedbackHistory to pull history into FeedbackDB and reload the list.
 * Both tasks cast the context to AppCompatActivity and share one progress dialog fragment found by
 * tag.
 */
package com.talvevik.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvevik.R;
import com.talvevik.activity.AbhyashiFeedBackHistory;
import com.talvevik.activity.App;
import com.talvevik.activity.FeedbackHistory;
import com.talvevik.activity.Login;
import com.talvevik.activity.MyCustomDialog;
import com.talvevik.database.FeedbackDB;
import com.talvevik.database.FeedbackStruct;
import com.talvevik.model.FeedBackModel;
import com.talvevik.util.Constant;
import com.talvevik.util.DeBug;
import com.talvevik.util.RestApiCall;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class FeedbackAdapter extends BaseAdapter {
    Context context;
    List<FeedbackStruct> list;
    boolean showEditButton = true;
    boolean isAbshyasi = false;
    App _app;
    /**
     * Holds the most recent edit dialog so the cancel button and SendFeedback.onPostExecute can
     * dismiss it; it stays null until the edit image is tapped while stored feedback exists.
     */
    Dialog dialog;

    public FeedbackAdapter(Context c, App app, List<FeedbackStruct> feedbacklist) {
        context = c;
        list = feedbacklist;
        _app = app;
    }

    /**
     * Replaces the list reference and redraws; GetFeedbackHistory calls this to show the records
     * it reloads.
     */
    public void myDataSetChanged(List<FeedbackStruct> feedbacklist) {
        list = feedbacklist;
        notifyDataSetChanged();
    }

    public void setIsAbshyasi(boolean b) {
        isAbshyasi = b;
    }

    public void setShowEditButton(boolean b) {
        showEditButton = b;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TextView txtdescribtion, txtserialno, txtdatetime, txtAbhyasiName;
        ImageView feedback_img;
        // Both branches look up the same child views; a recycled view is reused as it is, and only
        // its children are found again.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.feedback_list_item, parent, false);
            txtdescribtion = (TextView) convertView.findViewById(R.id.feedback_text);
            feedback_img = (ImageView) convertView.findViewById(R.id.feedback_img);
            txtdatetime = (TextView) convertView.findViewById(R.id.feedback_date);
            txtserialno = (TextView) convertView.findViewById(R.id.feedback_no);
            txtAbhyasiName = (TextView) convertView.findViewById(R.id.Abyasi_name);
        } else {
            txtdescribtion = (TextView) convertView.findViewById(R.id.feedback_text);
            feedback_img = (ImageView) convertView.findViewById(R.id.feedback_img);
            txtdatetime = (TextView) convertView.findViewById(R.id.feedback_date);
            txtserialno = (TextView) convertView.findViewById(R.id.feedback_no);
            txtAbhyasiName = (TextView) convertView.findViewById(R.id.Abyasi_name);
        }
        if (position == (0)) {
            DeBug.ShowLog("", "");
        }
        final FeedbackStruct mFeedbackStruct = list.get(position);
        if (showEditButton) {
            txtAbhyasiName.setVisibility(View.VISIBLE);
            if (isAbshyasi) {
                feedback_img.setVisibility(View.GONE);
            } else {
                feedback_img.setVisibility(View.VISIBLE);
            }
            Calendar temp = Calendar.getInstance();
            // getDateTime holds epoch milliseconds as a string. In this mode the description field
            // shows that date as day/month/year instead of the feedback text.
            temp.setTimeInMillis(Long.valueOf(mFeedbackStruct.getDateTime()));
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
            txtserialno.setText("" + (position + 1));
            // Users whose role is not PREFECT see the preceptor's name, and PREFECT users see the
            // abhyashi's name.
            if (Login.rollId != Constant.PREFECT)
                txtAbhyasiName.setText(list.get(position).getPreceptorName());
            else
                txtAbhyasiName.setText(list.get(position).getAbhyashiName());
            txtdescribtion.setText(format.format(temp.getTime()));
            convertView.setOnClickListener(new View.OnClickListener() {
                // Copies the position into the listener so a tap reads the record for this row.
                int place = position;

                @Override
                public void onClick(View view) {
                    FeedbackStruct data = list.get(place);
                    // An isFromPreceptor value of 0 opens AbhyashiFeedBackHistory, and any other
                    // value opens FeedbackHistory; both receive the same four extras.
                    if (Integer.valueOf(data.getIsFromPreceptor()) == 0) {
                        Intent intent = new Intent(context, AbhyashiFeedBackHistory.class);
                        intent.putExtra("requestId", "" + data.getRequestId());
                        intent.putExtra("feedbackId", data.getFeedbackId());
                        intent.putExtra("HistoryId", data.getFeedbackHstryId());
                        intent.putExtra("isFromPreceptor", Integer.valueOf(data.getIsFromPreceptor()));
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, FeedbackHistory.class);
                        intent.putExtra("requestId", "" + data.getRequestId());
                        intent.putExtra("feedbackId", data.getFeedbackId());
                        intent.putExtra("HistoryId", data.getFeedbackHstryId());
                        intent.putExtra("isFromPreceptor", Integer.valueOf(data.getIsFromPreceptor()));
                        context.startActivity(intent);
                    }
                }
            });
        } else {
            // Detail mode hides the serial number, name and edit image, and shows the feedback
            // text with a full 12-hour date and time.
            txtAbhyasiName.setVisibility(View.GONE);
            txtserialno.setVisibility(View.GONE);
            feedback_img.setVisibility(View.GONE);
            txtdatetime.setVisibility(View.VISIBLE);
            txtserialno.setText("" + (position + 1));
            txtdescribtion.setText(list.get(position).getFeedBack());
            Calendar temp = Calendar.getInstance();
            temp.setTimeInMillis(Long.valueOf(list.get(position).getDateTime()));
            SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy hh:mm aaa");
            txtdatetime.setText(format.format(temp.getTime()));
        }
        /**on click of edit button*/
        feedback_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This edit listener is attached in both modes, though the image is hidden in
                // detail mode and for abhyashi users.
                FeedbackDB mFeedbackDB = FeedbackDB.getInstance(context);
                // Looks up the latest stored feedback for this row's request. The edit dialog
                // opens only when that record exists and has text; otherwise the history is
                // fetched from the server instead.
                final FeedbackStruct mFeedbackStruc = mFeedbackDB.getlatestFeedbackforReqId(list.get(position));
                if (mFeedbackStruc != null && mFeedbackStruc.getFeedBack() != null) {
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View dialogView = inflater.inflate(R.layout.feedback_dialog, null);
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                    Button btnSubmit = (Button) dialogView.findViewById(R.id.feedback_submit);
                    Button btnCancel = (Button) dialogView.findViewById(R.id.feedback_cancel);
                    final EditText feedback = (EditText) dialogView.findViewById(R.id.feedback_dialog_edit);
                    Toolbar mToolbar = (Toolbar) dialogView.findViewById(R.id.toolbar);
                    mToolbar.setTitleTextColor(Color.parseColor("#FFFFFF"));
                    mToolbar.setTitle("Feedback");
                    feedback.setText(mFeedbackStruc.getFeedBack());
                    btnSubmit.setOnClickListener(new View.OnClickListener() {
                        FeedbackStruct mFeedbackStruct = mFeedbackStruc;

                        @Override
                        public void onClick(View view) {
                            // Rejects empty text and text identical to the stored version, so only
                            // a real change is sent. On send, the record's text is replaced and
                            // its timestamp set to now in milliseconds, which
                            // convertMillisToServerFormat later turns into server form.
                            if (TextUtils.isEmpty(feedback.getText().toString())) {
                                Toast.makeText(context, "Please enter a feedback", Toast.LENGTH_SHORT).show();
                            } else if (feedback.getText().toString().equals(mFeedbackStruct.getFeedBack())) {
                                Toast.makeText(context, "Please make some change in the feedback", Toast.LENGTH_SHORT).show();
                            } else {
                                mFeedbackStruct.setFeedBack(feedback.getText().toString());
                                mFeedbackStruct.setDateTime(String.valueOf(Calendar.getInstance().getTimeInMillis()));
                                new SendFeedback().execute(mFeedbackStruct);
                            }
                        }
                    });
                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog.setView(dialogView);
                    alertDialog.setCancelable(true);
                    // Stored in the shared field before showing so SendFeedback can dismiss it on
                    // success; ADJUST_RESIZE lets the dialog shrink to stay above the keyboard.
                    dialog = alertDialog.create();
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    if (!dialog.isShowing())
                        dialog.show();
                } else {
                    // No stored text exists for this request, so the server history is fetched and
                    // the list reloaded.
                    new GetFeedbackHistory().execute("" + list.get(position).getRequestId());
                }
            }
        });
        return convertView;
    }

    /*this function is used to convert milli date time to server format*/
    public String convertMillisToServerFormat(String datetime) {
        /* convert datetime to milli */
        long millitime = Long.parseLong(datetime);
        // Goes through a local 12-hour string and back through converInServerRequiredFormate with
        // flag 0, so the result is the same instant written in UTC as dd-MMM-yyyy HH:mm. The
        // middle string uses the default locale for month and marker.
        Date time = new Date(millitime);
        /*then convert date to localformat */
        SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy hh:mm aaa");
        String localformatdate = format.format(time);
        /*then convert local format to 24 hour format*/
        String serverformat = converInServerRequiredFormate(localformatdate, 0);
        return serverformat;
    }

    /**
     * *This function is used to convert a 12 hour (istwntyfour == 0) or 24 hour local date time
     * to (dd-MMM-yyyy HH:mm) this format in UTC
     */
    public String converInServerRequiredFormate(String time, int istwntyfour) {
        // If parsing fails, a stack trace is printed and this empty string is returned.
        String date = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm");
            // Flag 0 selects the 12-hour parser with an am/pm marker, and any other value keeps
            // the 24-hour parser.
            if (istwntyfour == 0)
                sdf = new SimpleDateFormat("dd-MMM-yyyy hh:mm aaa");
            Date newDate = sdf.parse(time);
            // The shift to UTC comes from this formatter's time zone: with the device at UTC+5:30,
            // a local 06:00 PM is written as 12:30. Setting the Calendar's zone below leaves the
            // instant unchanged. Locale.US fixes English month abbreviations.
            SimpleDateFormat sdfnew = new SimpleDateFormat("dd-MMM-yyyy HH:mm", Locale.US);
            sdfnew.setTimeZone(TimeZone.getTimeZone("UTC"));
            Calendar c = Calendar.getInstance();
            c.setTime(newDate);
            c.setTimeZone(TimeZone.getTimeZone("UTC"));
            date = sdfnew.format(c.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * This function is used to convert date entered in (dd-MMM-yyyy HH:mm) this format to
     * milisecond
     */
    public String convertToMillis(String converInLocalFormate) {
        Date date;
        try {
            // Reads the string as UTC, the reverse of converInServerRequiredFormate, and returns
            // epoch milliseconds as a string; if parsing fails, the input comes back unchanged
            // rather than as an empty string.
            SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy HH:mm", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            date = format.parse(converInLocalFormate);
            return "" + date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return converInLocalFormate;
    }

    class SendFeedback extends AsyncTask<FeedbackStruct, Void, String> {
        @Override
        protected void onPreExecute() {
            // Removes any progress fragment already under the shared tag before showing a new one,
            // so only one is added; onPostExecute looks up the same tag.
            FragmentTransaction ft = ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction();
            // Create and show the dialog.
            Fragment prev = ((AppCompatActivity) context).getSupportFragmentManager().findFragmentByTag("My custom Dialog");
            if (prev != null)
                ft.remove(prev);
            ft.addToBackStack(null);
            DialogFragment newFragment = new MyCustomDialog();
            newFragment.show(ft, "My custom Dialog");
        }

        @Override
        protected String doInBackground(FeedbackStruct... params) {
            RestApiCall mRestApiCall = new RestApiCall(context);
            JSONObject parameter = new JSONObject();
            /**convert millisecond to server format data*/
            String date = convertMillisToServerFormat(params[0].getDateTime());
            FeedBackModel feed = new FeedBackModel();
            feed.setRequestId("" + params[0].getRequestId());
            feed.setLogDateTime(date);
            feed.setFeedback(params[0].getFeedBack());
            feed.setAppID(params[0].getAbhyashiAppId());
            feed.setIsFromPreceptor(params[0].getIsFromPreceptor());
            feed.setParentFeedbackID("" + params[0].getFeedbackId());
            String responce = mRestApiCall.sendFeedback(_app, feed);
            // A null or "0" response counts as failure. Any other response is parsed as the new
            // feedback's id and saved in a fresh local row with history id 0, with the other
            // fields copied from the sent record.
            if (responce == null || responce.equals("0"))
                return "-1";
            else {
                FeedbackStruct mFeedbackStruct = new FeedbackStruct();
                mFeedbackStruct.setRequestId(params[0].getRequestId());
                mFeedbackStruct.setDateTime(params[0].getDateTime());
                mFeedbackStruct.setAbhyashiAppId(params[0].getAbhyashiAppId());
                mFeedbackStruct.setIsFromPreceptor(params[0].getIsFromPreceptor());
                mFeedbackStruct.setIsInServer(params[0].getIsInServer());
                mFeedbackStruct.setFeedBack(params[0].getFeedBack());
                mFeedbackStruct.setFeedbackId(Integer.parseInt(responce));
                mFeedbackStruct.setPreceptorAppId(params[0].getPreceptorAppId());
                mFeedbackStruct.setFeedbackHstryId(0);
                FeedbackDB mFeedbackDB = FeedbackDB.getInstance(context);
                mFeedbackDB.addRow(mFeedbackStruct);
                return "1";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismisses the progress fragment if it is visible and removes it;
            // commitAllowingStateLoss avoids an exception if the activity has already saved its
            // state.
            FragmentTransaction ft = ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction();
            Fragment prev = ((AppCompatActivity) context).getSupportFragmentManager().findFragmentByTag("My custom Dialog");
            if (prev != null) {
                if (prev.isVisible()) {
                    DialogFragment newFragment = (DialogFragment) prev;
                    newFragment.dismiss();
                }
                ft.remove(prev);
                ft.commitAllowingStateLoss();
            }
            if (result.equals("-1"))
                Toast.makeText(context, "Failed!", Toast.LENGTH_SHORT).show();
            else {
                // The edit dialog closes only on success, so after a failure the user's text stays
                // in it for another try.
                if (dialog.isShowing())
                    dialog.dismiss();
                Toast.makeText(context, "Success!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    class GetFeedbackHistory extends AsyncTask<String, Void, String> {

        FeedbackDB mFeedbackDB;
        /**
         * Holds results for onPostExecute; this field shadows the adapter's list, and
         * doInBackground also declares a local with the same name.
         */
        List<FeedbackStruct> list;

        @Override
        protected void onPreExecute() {
            FragmentTransaction ft = ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction();
            // Create and show the dialog.
            Fragment prev = ((AppCompatActivity) context).getSupportFragmentManager().findFragmentByTag("My custom Dialog");
            if (prev != null)
                ft.remove(prev);
            ft.addToBackStack(null);
            DialogFragment newFragment = new MyCustomDialog();
            newFragment.show(ft, "My custom Dialog");
        }

        @Override
        protected String doInBackground(String... params) {
            RestApiCall mRestApiCall = new RestApiCall(context);
            mFeedbackDB = FeedbackDB.getInstance(context);
            String RequestId = params[0];
            // The highest feedback id stored for the request and the highest history id under it
            // go to the server with a role flag: "1" for PREFECT users and "0" otherwise.
            int FdbckId = mFeedbackDB.getMaxFeedBkId(RequestId);
            int HistoryId = mFeedbackDB.getMaxHistoryId(FdbckId);
            List<FeedbackStruct> list = null;
            if (Login.rollId == Constant.PREFECT)
                list = mRestApiCall.GetFeedbackHstry((App) ((AppCompatActivity) context).getApplication(), FdbckId, HistoryId, "1");
            else
                list = mRestApiCall.GetFeedbackHstry((App) ((AppCompatActivity) context).getApplication(), FdbckId, HistoryId, "0");
            // Null means the call failed. An empty list leaves local rows untouched.
            if (list == null) {
                return "-1";
            } else {
                // When records arrive, deleteDummyRow first clears the request's dummy row, with
                // the flag true for PREFECT users.
                if (list.size() > 0) {
                    if (Login.rollId == Constant.PREFECT)
                        mFeedbackDB.deleteDummyRow(RequestId, true);
                    else
                        mFeedbackDB.deleteDummyRow(RequestId, false);
                }
                for (int i = 0; i < list.size(); i++) {
                    FeedbackStruct mFeedbackStruct = list.get(i);
                    // Server dates arrive as UTC text and are stored as millisecond strings like
                    // local records. updateRow returning 0 means no row matched, so the record is
                    // inserted instead, making this an update-or-insert.
                    mFeedbackStruct.setDateTime(convertToMillis(mFeedbackStruct.getDateTime()));
                    int success = mFeedbackDB.updateRow(mFeedbackStruct);
                    if (success == 0)
                        mFeedbackDB.addRow(mFeedbackStruct);
                }
            }
            // Reloads the latest feedback for the user's role from the database, even when the
            // server returned no new records; onPostExecute hands this list to myDataSetChanged.
            if (Login.rollId == Constant.PREFECT) {
                this.list = mFeedbackDB.getAllLatestFeedbacksForPreceptor();
            } else {
                this.list = mFeedbackDB.getAllLatestFeedbacksForAbhyashi();
            }
            return "1";
        }

        @Override
        protected void onPostExecute(String result) {
            FragmentTransaction ft = ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction();
            Fragment prev = ((AppCompatActivity) context).getSupportFragmentManager().findFragmentByTag("My custom Dialog");
            if (prev != null) {
                if (prev.isVisible()) {
                    DialogFragment newFragment = (DialogFragment) prev;
                    newFragment.dismiss();
                }
                ft.remove(prev);
                ft.commitAllowingStateLoss();
            }
            // On failure, the list on screen is left as it was.
            if (result.equals("-1"))
                Toast.makeText(context, "Failed to submit, Pl Submit again!", Toast.LENGTH_SHORT).show();
            else {
                myDataSetChanged(list);
                Toast.makeText(context, "Success!", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
