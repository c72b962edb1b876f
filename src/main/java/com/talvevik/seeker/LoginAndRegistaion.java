package com.talvevik.seeker;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.talvevik.R;
import com.talvevik.activity.App;
import com.talvevik.activity.MyCustomDialog;
import com.talvevik.model.UserInfoModel;
import com.talvevik.model.UserRegistrationModel;
import com.talvevik.util.Constant;
import com.talvevik.util.RestApiCall;
import com.talvevik.util.Utility;
import com.talvevik.util.Validation;

public class LoginAndRegistaion extends AppCompatActivity implements View.OnClickListener {

    EditText editName, editEmail, editMobile, editCity, editPassword, editCnfrmPassword;
    Button btnRegister, btnLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_and_registaion);

        editName = (EditText) findViewById(R.id.editSeekerName);
        editEmail = (EditText) findViewById(R.id.editSeekerEmail);
        editMobile = (EditText) findViewById(R.id.editSeekerMobile);
        editCity = (EditText) findViewById(R.id.editSeekerCity);
        editPassword = (EditText) findViewById(R.id.editSeekerPassword);
        editCnfrmPassword = (EditText) findViewById(R.id.editSeekerCnfrmPassword);
        btnRegister = (Button) findViewById(R.id.btnSeekerRegister);
        btnLogin = (Button) findViewById(R.id.btnSeekerLogin);

        btnRegister.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
    }

    /**
     * Every check runs, so each bad field shows its own error at once. Text fields are trimmed;
     * passwords are not.
     */
    private boolean validateControls() {
        boolean isValid = true;
        if (TextUtils.isEmpty(editName.getText().toString().trim())) {
            isValid = false;
            editName.setError(Validation.emptyName);
        }
        if (!Validation.isValidEmail(editEmail.getText().toString().trim())) {
            isValid = false;
            editEmail.setError(Validation.incorrectEmail);
        }
        if (!Validation.isValidPhone(editMobile.getText().toString().trim())) {
            isValid = false;
            editMobile.setError(Validation.incorrectMobile);
        }
        if (TextUtils.isEmpty(editCity.getText().toString().trim())) {
            isValid = false;
            editCity.setError(Validation.emptyCity);
        }
        // A mismatch is reported on the confirmation field, and only when a password was entered.
        // Passwords must match exactly, spaces included.
        if (editPassword.getText().toString().isEmpty()) {
            isValid = false;
            editPassword.setError(Validation.emptyPassword);
        } else if (!editPassword.getText().toString().equals(editCnfrmPassword.getText().toString())) {
            isValid = false;
            editCnfrmPassword.setError("Confirm password is not matching with the password");
        }
        return isValid;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSeekerRegister:
                if (validateControls()) {
                    // Connectivity is checked only after the form is valid. When offline, no
                    // request is sent.
                    if (Utility.isConnected(this)) {
                        UserRegistrationModel seeker = new UserRegistrationModel();
                        seeker.setName(editName.getText().toString().trim());
                        seeker.setEmail(editEmail.getText().toString().trim());
                        seeker.setMobileNo(editMobile.getText().toString().trim());
                        seeker.setCity(editCity.getText().toString().trim());
                        // Sent untrimmed, exactly as typed, so leading or trailing spaces are part
                        // of the password.
                        seeker.setPassword(editPassword.getText().toString());
                        seeker.setRoleID(Constant.SEEKER);
                        new RegisterSeeker().execute(seeker);
                    } else {
                        Utility.noInternetToast(this);
                    }
                }
                break;
            case R.id.btnSeekerLogin:
                // Replaces this screen, so Back from login does not return here.
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                break;
        }
    }

    class RegisterSeeker extends AsyncTask<UserRegistrationModel, Void, Integer> {

        @Override
        protected void onPreExecute() {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Fragment prev = getSupportFragmentManager().findFragmentByTag("My custom Dialog");
            if (prev != null) ft.remove(prev);
            ft.addToBackStack(null);
            DialogFragment newFragment = new MyCustomDialog();
            newFragment.show(ft, "My custom Dialog");
        }

        @Override
        protected Integer doInBackground(UserRegistrationModel... params) {
            RestApiCall apiCall = new RestApiCall(LoginAndRegistaion.this);
            UserInfoModel responce = apiCall.userRegistration((App) getApplication(), params[0]);
            // Result codes: 0 means no answer, -1 means no app id or a result of -1, and 1 means
            // success.
            if (responce == null) {
                return 0;
            } else if (TextUtils.isEmpty(responce.getAppID()) || responce.getResult() == -1) {
                return -1;
            }
            return 1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Fragment prev = getSupportFragmentManager().findFragmentByTag("My custom Dialog");
            if (prev != null) {
                if (prev.isVisible())
                    ((DialogFragment) prev).dismiss();
                ft.remove(prev);
                ft.commitAllowingStateLoss();
            }
            // Success does not log in. The user must sign in on the login screen.
            if (result == 1) {
                Toast.makeText(LoginAndRegistaion.this, "Registration Success !! Please login.",
                        Toast.LENGTH_LONG).show();
                startActivity(new Intent(LoginAndRegistaion.this, LoginActivity.class));
                finish();
            } else if (result == -1) {
                // Every -1 is reported as an already-registered email, including an answer without
                // an app id.
                Toast.makeText(LoginAndRegistaion.this, "This mail id is registered already! ",
                        Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(LoginAndRegistaion.this,
                        "Registration failed ! please check your net and try again .. ",
                        Toast.LENGTH_LONG).show();
            }
        }
    }
}
