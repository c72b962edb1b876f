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

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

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
            String message;
            HttpURLConnection conn = null;
            try {
                URL url = new URL(App.setting("GATEWAY_URL", R.string.gateway_url) + "/gateway/pay");
                byte[] body = new Gson().toJson(params[0]).getBytes("UTF-8");

                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(50000);
                conn.setReadTimeout(50000);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setFixedLengthStreamingMode(body.length);
                conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");

                OutputStream os = conn.getOutputStream();
                os.write(body);
                os.close();

                InputStream is = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                StringBuilder answer = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null) {
                    answer.append(line);
                }
                br.close();

                JSONObject result = new JSONObject(answer.toString());
                if ("paid".equals(result.optString("status"))) {
                    RestApiCall mRestApiCall = new RestApiCall(Payment.this);
                    mRestApiCall.sendDonationInfo((App) getApplication(), Login.iStudId,
                            params[0].getPayWith());
                    message = "Thank you " + params[0].getUserData().getName()
                            + " for your donation of Rs. " + params[0].getCartData().getAmount() + "!";
                } else {
                    message = "Your payment was not completed.";
                    String reason = result.optString("reason");
                    if (reason.length() > 0) {
                        message = message + "\n" + reason;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                message = "Your payment was not completed.\nThe payment gateway could not be reached, please try later!";
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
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
            }
            tvStatus.setText(message);
            btnDone.setVisibility(View.VISIBLE);
        }
    }
}
