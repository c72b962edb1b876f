/*
 * Lets the user pick one of three payment methods, or none, and then starts the payment screen
 * with that choice. The cart and user data arrive as extras from the launching intent and are read
 * once in onCreate. All four clickable views share the single onClick, which treats the three
 * options as mutually exclusive toggles tracked in the status array. The pay button reads that
 * array, turns the selected index into a method name, and sends it on with fixed donation settings
 * inside a paymentData extra.
 */
package com.talvevik.donation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.talvevik.R;

public class PaymentActivity extends AppCompatActivity implements View.OnClickListener {

    TextView txtCredit, txtDebit, txtNet;
    Button btnPay;
    /**
     * One flag per option: index 0 credit card, 1 debit card, 2 net banking. A 1 means selected
     * and 0 means not, and onClick keeps at most one entry at 1.
     */
    int[] status = new int[3];
    CartData cData;
    UserData uData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        txtCredit = (TextView) findViewById(R.id.pay_cc);
        txtDebit = (TextView) findViewById(R.id.pay_dc);
        txtNet = (TextView) findViewById(R.id.pay_nb);

        btnPay = (Button) findViewById(R.id.btn_pay);

        // getSerializableExtra returns null when a key is absent, and a null here is passed on
        // unchanged into paymentData.
        cData = (CartData) getIntent().getSerializableExtra("CartData");
        uData = (UserData) getIntent().getSerializableExtra("UserData");

        // Every option starts unselected, so the first tap on any option takes the select branch
        // in onClick.
        status[0] = 0;
        status[1] = 0;
        status[2] = 0;

        // A single listener serves all four views, and onClick dispatches on the clicked view's
        // id.
        btnPay.setOnClickListener(this);
        txtNet.setOnClickListener(this);
        txtCredit.setOnClickListener(this);
        txtDebit.setOnClickListener(this);

        InitToolbar("Donation", true);
    }

    /**
     * Sets the title and makes the toolbar the action bar. When isbackVisible is true, tapping the
     * navigation icon runs onBackPressed, the same as the system back key.
     */
    private void InitToolbar(String title, boolean isbackVisible) {
        setTitle(title);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_pay);
        setSupportActionBar(toolbar);

        if (isbackVisible) {
            toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {

        // Each option case toggles its own flag. Selecting an option clears the other two, and
        // tapping the selected option again clears it. For example, (1,0,0) becomes (0,0,1) after
        // a tap on net banking, and becomes (0,0,0) after a second tap on credit card.
        switch (v.getId()) {

            case R.id.pay_cc:
                if (status[0] == 0) {
                    txtCredit.setBackgroundResource(R.drawable.square_hollow_bg_selected);
                    status[0] = 1;
                    if (status[1] == 1) {
                        txtDebit.setBackgroundResource(R.drawable.square_hollow_bg_gray);
                        status[1] = 0;
                    }
                    if (status[2] == 1) {
                        txtNet.setBackgroundResource(R.drawable.square_hollow_bg_gray);
                        status[2] = 0;
                    }
                } else {
                    txtCredit.setBackgroundResource(R.drawable.square_hollow_bg_gray);
                    status[0] = 0;
                }
                break;

            case R.id.pay_dc:
                if (status[1] == 0) {
                    txtDebit.setBackgroundResource(R.drawable.square_hollow_bg_selected);
                    status[1] = 1;
                    if (status[0] == 1) {
                        txtCredit.setBackgroundResource(R.drawable.square_hollow_bg_gray);
                        status[0] = 0;
                    }
                    if (status[2] == 1) {
                        txtNet.setBackgroundResource(R.drawable.square_hollow_bg_gray);
                        status[2] = 0;
                    }
                } else {
                    txtDebit.setBackgroundResource(R.drawable.square_hollow_bg_gray);
                    status[1] = 0;
                }
                break;

            case R.id.pay_nb:
                if (status[2] == 0) {
                    txtNet.setBackgroundResource(R.drawable.square_hollow_bg_selected);
                    status[2] = 1;
                    if (status[1] == 1) {
                        txtDebit.setBackgroundResource(R.drawable.square_hollow_bg_gray);
                        status[1] = 0;
                    }
                    if (status[0] == 1) {
                        txtCredit.setBackgroundResource(R.drawable.square_hollow_bg_gray);
                        status[0] = 0;
                    }
                } else {
                    txtNet.setBackgroundResource(R.drawable.square_hollow_bg_gray);
                    status[2] = 0;
                }
                break;

            case R.id.btn_pay:

                String payWith = "";

                int selectedWay = -1;

                // Takes the first index whose flag is 1, which is the only selected one under the
                // exclusivity rule, and maps it to its method name. For example, status (0,1,0)
                // gives selectedWay 1 and payWith "DebitCard".
                for (int i = 0; i < status.length; i++) {
                    if (status[i] == 1) {
                        selectedWay = i;
                        if (i == 0) {
                            payWith = "CreditCard";
                        } else if (i == 1) {
                            payWith = "DebitCard";
                        } else if (i == 2) {
                            payWith = "NetBanking";
                        }
                        break;
                    }
                }

                // selectedWay stays -1 only when all three flags are 0. In that case a toast asks
                // for a choice and no screen is started.
                if (selectedWay == -1) {
                    Toast.makeText(getApplicationContext(), "Please select Type", Toast.LENGTH_SHORT).show();
                } else {
                    paymentData pData = new paymentData();

                    // Action, center and reminder frequency are fixed values. Only the method,
                    // user and cart vary between payments.
                    pData.setAction("pay");
                    pData.setCenter("Chennai");
                    pData.setPayWith(payWith);
                    pData.setReminderFrequency("Monthly");
                    pData.setUserData(uData);
                    pData.setCartData(cData);

                    // The whole paymentData object travels as the single "paymentData" extra to
                    // the Payment screen.
                    Intent payIntent = new Intent(this, Payment.class);
                    payIntent.putExtra("paymentData", pData);
                    startActivity(payIntent);
                }

                break;
        }
    }
}
