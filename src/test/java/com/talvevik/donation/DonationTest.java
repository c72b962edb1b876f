package com.talvevik.donation;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talvevik.R;
import com.talvevik.TestBackend;
import com.talvevik.activity.DashBoardActivity;
import com.talvevik.util.Constant;
import com.talvevik.util.Validation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import gingerbox.GingerBoxServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DonationTest {

    /**
     * This order is the argument order of fill and the order of the list from errors.
     */
    private static final int[] FIELDS = {R.id.editDonorName, R.id.editDonorEmail, R.id.editDonorMobile,
            R.id.editDonorCity, R.id.editDonorAmount};
    /**
     * The limit is 100, so "99" fails with this message and "500" passes.
     */
    private static final String AMOUNT = "Please enter an amount of at least 100!";

    private final Application app = RuntimeEnvironment.getApplication();
    private GingerBoxServer server;
    private String abhyasi;

    @Before
    public void abhyasiLoggedIn() {
        server = TestBackend.start(app);
        abhyasi = TestBackend.register(server, Constant.ABHYSSI, "Abe Abhyasi", "abe@example.org", "pw-a");
        TestBackend.logIn(app, abhyasi, "abe@example.org", Constant.ABHYSSI);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void unpaidAnswerIsShownAndNoDonationRecorded() {
        String shown = donate(R.id.pay_cc);
        // The test gateway pays nothing unless setGatewayPays(true) is called.
        assertEquals("Your payment was not completed.\nThis gateway takes no payments; nothing was charged.", shown);
        // The progress dialog must be dismissed once the answer arrives.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(server.donations(abhyasi).isEmpty());
    }

    @Test
    public void paidAnswerThanksAndRecordsTheDonation() {
        server.setGatewayPays(true);
        String shown = donate(R.id.pay_nb);
        assertEquals("Thank you Abe Abhyasi for your donation of Rs. 500!", shown);
        List<String> donations = server.donations(abhyasi);
        assertEquals(1, donations.size());
        // Choosing pay_nb must record the donation under "NetBanking".
        assertTrue(donations.get(0), donations.get(0).startsWith("NetBanking "));
    }

    @Test
    public void formAndPaymentMethodAreChecked() {
        DashBoardActivity dashboard = TestBackend.openFromDrawer("Donation");
        fill(dashboard, "Abe Abhyasi", "abe@example.org", "9000000000", "Pune", "99");
        dashboard.findViewById(R.id.btnDonate).performClick();
        // With "99" the other four fields pass. Only the amount gets an error and no screen opens.
        assertEquals(Arrays.asList(null, null, null, null, AMOUNT), errors(dashboard));
        assertNull(shadowOf(app).getNextStartedActivity());

        // Each value fails once: a blank name, an email without a dot after @, a 5-digit mobile,
        // and an empty city and amount.
        fill(dashboard, " ", "abe@example", "90000", "", "");
        dashboard.findViewById(R.id.btnDonate).performClick();
        assertEquals(Arrays.asList(Validation.emptyName, Validation.incorrectEmail, Validation.incorrectMobile,
                Validation.emptyCity, AMOUNT), errors(dashboard));
        assertNull(shadowOf(app).getNextStartedActivity());

        fill(dashboard, "Abe Abhyasi", "abe@example.org", "9000000000", "Pune", "500");
        dashboard.findViewById(R.id.btnDonate).performClick();
        PaymentActivity methods = Robolectric.buildActivity(PaymentActivity.class, next(PaymentActivity.class)).setup().get();
        methods.findViewById(R.id.btn_pay).performClick();
        // Paying with no method chosen gives this toast.
        assertEquals("Please select Type", ShadowToast.getTextOfLatestToast());
        methods.findViewById(R.id.pay_dc).performClick();
        // After two taps on debit card, pay must still open no screen.
        methods.findViewById(R.id.pay_dc).performClick();
        methods.findViewById(R.id.btn_pay).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void amountThatIsNoNumberIsInvalid() {
        assertFalse(Validation.isValidAmount("abc"));
    }

    /** The whole donation: form, payment method, gateway; returns the answer the user is shown. */
    private String donate(int method) {
        DashBoardActivity dashboard = TestBackend.openFromDrawer("Donation");
        fill(dashboard, "Abe Abhyasi", "abe@example.org", "9000000000", "Pune", "500");
        dashboard.findViewById(R.id.btnDonate).performClick();
        PaymentActivity methods = Robolectric.buildActivity(PaymentActivity.class, next(PaymentActivity.class)).setup().get();
        methods.findViewById(method).performClick();
        methods.findViewById(R.id.btn_pay).performClick();

        Payment payment = Robolectric.buildActivity(Payment.class, next(Payment.class)).setup().get();
        final Button done = (Button) payment.findViewById(R.id.btnPaymentDone);
        // The gateway answers asynchronously. The done button appears only once the status text is
        // set.
        TestBackend.waitFor(() -> done.getVisibility() == View.VISIBLE);
        return ((TextView) payment.findViewById(R.id.tvPaymentStatus)).getText().toString();
    }

    /**
     * values needs at least as many entries as FIELDS. Extra entries are ignored.
     */
    private static void fill(DashBoardActivity dashboard, String... values) {
        for (int i = 0; i < FIELDS.length; i++) {
            ((EditText) dashboard.findViewById(FIELDS[i])).setText(values[i]);
        }
    }

    private static List<String> errors(DashBoardActivity dashboard) {
        List<String> errors = new ArrayList<>();
        for (int id : FIELDS) {
            CharSequence error = ((EditText) dashboard.findViewById(id)).getError();
            errors.add(error == null ? null : error.toString());
        }
        return errors;
    }

    private Intent next(Class<?> screen) {
        // Runs posted work first so any startActivity has happened. A null or different screen
        // fails here.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }
}
