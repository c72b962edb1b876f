/*
 * Donation form. A tap on Donate checks name, email, mobile, city and amount. Only when all of
 * them pass does it pack the donor details into UserData and the amount into CartData, then start
 * PaymentActivity with both as extras. Validation and the values sent both use the same trimmed
 * field text.
 */
package com.talvevik.donation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.talvevik.R;
import com.talvevik.util.Validation;

public class DonateFragment extends Fragment implements View.OnClickListener {

    EditText editName, editEmail, editMobile, editCity, editAmount;
    Button btnDonate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_donate, container, false);

        editName = (EditText) v.findViewById(R.id.editDonorName);
        editEmail = (EditText) v.findViewById(R.id.editDonorEmail);
        editMobile = (EditText) v.findViewById(R.id.editDonorMobile);
        editCity = (EditText) v.findViewById(R.id.editDonorCity);
        editAmount = (EditText) v.findViewById(R.id.editDonorAmount);
        btnDonate = (Button) v.findViewById(R.id.btnDonate);
        btnDonate.setOnClickListener(this);
        return v;
    }

    /**
     * Every check runs even after one fails, so each bad field shows its own error at once instead
     * of one per tap.
     */
    private boolean validateControls() {
        boolean isValid = true;
        String name = editName.getText().toString().trim();
        String email = editEmail.getText().toString().trim();
        String mobile = editMobile.getText().toString().trim();
        String city = editCity.getText().toString().trim();
        String amount = editAmount.getText().toString().trim();

        if (TextUtils.isEmpty(name)) {
            isValid = false;
            editName.setError(Validation.emptyName);
        }
        if (!Validation.isValidEmail(email)) {
            isValid = false;
            editEmail.setError(Validation.incorrectEmail);
        }
        if (!Validation.isValidPhone(mobile)) {
            isValid = false;
            editMobile.setError(Validation.incorrectMobile);
        }
        if (TextUtils.isEmpty(city)) {
            isValid = false;
            editCity.setError(Validation.emptyCity);
        }
        // onClick parses the amount with Integer.parseInt, so these checks must reject any text
        // that would not parse.
        if (!Validation.isValidNumber(amount) || !Validation.isValidAmount(amount)) {
            isValid = false;
            editAmount.setError("Please enter an amount of at least 100!");
        }
        return isValid;
    }

    @Override
    public void onClick(View v) {
        // Because of &&, nothing is built or started unless validation passes.
        if (v.getId() == R.id.btnDonate && validateControls()) {
            UserData uData = new UserData();
            uData.setName(editName.getText().toString().trim());
            uData.setEmail(editEmail.getText().toString().trim());
            uData.setMobile(editMobile.getText().toString().trim());
            uData.setCity(editCity.getText().toString().trim());

            CartData cData = new CartData();
            // " 250 " trims to "250" and becomes 250.
            cData.setAmount(Integer.parseInt(editAmount.getText().toString().trim()));

            Intent payIntent = new Intent(getActivity(), PaymentActivity.class);
            // The receiving screen must read these extras by the keys "UserData" and "CartData".
            payIntent.putExtra("UserData", uData);
            payIntent.putExtra("CartData", cData);
            startActivity(payIntent);
        }
    }
}
