package com.talvevik.donation;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talvevik.R;
import com.talvevik.activity.App;
import com.talvevik.activity.Login;
import com.talvevik.activity.MyCustomDialog;
import com.talvevik.util.RestApiCall;

import org.json.JSONException;
import org.json.JSONObject;

public class Payment extends AppCompatActivity {

    TextView tvStatus;
    Button btnDone;
    paymentData pData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_payment);
        setTitle("Donation");
        setSupportActionBar(toolbar);

        tvStatus = (TextView) findViewById(R.id.tvPaymentStatus);
        btnDone = (Button) findViewById(R.id.btnPaymentDone);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Payment details come as the Serializable extra "paymentData".
        pData = (paymentData) getIntent().getSerializableExtra("paymentData");
        new PayTask().execute(pData);
    }

    private class PayTask extends AsyncTask<paymentData, Void, String> {

        @Override
        protected void onPreExecute() {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Fragment prev = getSupportFragmentManager().findFragmentByTag("My custom Dialog");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);
            DialogFragment newFragment = new MyCustomDialog();
            newFragment.show(ft, "My custom Dialog");
        }

        @Override
        protected String doInBackground(paymentData... params) {
            // This message is returned for every outcome except "paid", including a JSON parse
            // error.
            String message = "Your payment was not completed.";
            try {
                RestApiCall mRestApiCall = new RestApiCall(Payment.this);
                // Posts the Gson form of paymentData to the GATEWAY_URL setting (or its resource
                // default) plus "/gateway/pay".
                String answer = mRestApiCall.postUrlConnection(
                        App.setting("GATEWAY_URL", R.string.gateway_url) + "/gateway/pay",
                        new JSONObject(new Gson().toJson(params[0])));
                if (answer == null) {
                    return message + "\nThe payment gateway could not be reached, please try later!";
                }
                JSONObject result = new JSONObject(answer);
                // Only the exact status "paid" counts. The thank-you message is set whatever
                // sendDonationInfo returns.
                if ("paid".equals(result.optString("status"))) {
                    mRestApiCall.sendDonationInfo((App) getApplication(), Login.iStudId,
                            params[0].getPayWith());
                    message = "Thank you " + params[0].getUserData().getName()
                            + " for your donation of Rs. " + params[0].getCartData().getAmount() + "!";
                } else if (result.optString("reason").length() > 0) {
                    message = message + "\n" + result.optString("reason");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return message;
        }

        @Override
        protected void onPostExecute(String message) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Fragment prev = getSupportFragmentManager().findFragmentByTag("My custom Dialog");
            if (prev != null) {
                if (prev.isVisible()) {
                    ((DialogFragment) prev).dismiss();
                }
                ft.remove(prev);
                ft.commitAllowingStateLoss();
            }
            tvStatus.setText(message);
            // Done appears only once there is a result to read.
            btnDone.setVisibility(View.VISIBLE);
        }
    }
}
