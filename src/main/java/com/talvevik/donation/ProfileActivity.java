package com.talvevik.donation;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.talvevik.Helpers.SessionManager;
import com.talvevik.R;
import com.talvevik.activity.App;
import com.talvevik.activity.Login;
import com.talvevik.activity.MyCustomDialog;
import com.talvevik.model.ProfileModel;
import com.talvevik.util.RestApiCall;
import com.talvevik.util.Validation;

public class ProfileActivity extends AppCompatActivity implements View.OnClickListener {

    TextView tvEmail;
    EditText editName, editMobile, editStreet, editCity, editState, editCountry;
    Button btnSave;
    ProfileModel profile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        // Only "from" == 1 shows the back arrow. A missing extra gives 0, which shows no arrow.
        int from = getIntent().getIntExtra("from", 0);
        InitToolbar("Profile", from == 1);

        tvEmail = (TextView) findViewById(R.id.tvProfileEmail);
        editName = (EditText) findViewById(R.id.editProfileName);
        editMobile = (EditText) findViewById(R.id.editProfileMobile);
        editStreet = (EditText) findViewById(R.id.editProfileStreet);
        editCity = (EditText) findViewById(R.id.editProfileCity);
        editState = (EditText) findViewById(R.id.editProfileState);
        editCountry = (EditText) findViewById(R.id.editProfileCountry);
        btnSave = (Button) findViewById(R.id.btnProfileSave);
        btnSave.setOnClickListener(this);

        new LoadProfile().execute();
    }

    private void InitToolbar(String title, boolean isbackVisible) {
        setTitle(title);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_profile);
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

    /**
     * Requires profile to be non-null. It is called only after a load or save has set it.
     */
    private void showProfile() {
        tvEmail.setText(profile.getEmail());
        editName.setText(profile.getName());
        editMobile.setText(profile.getMobileNo());
        editStreet.setText(profile.getStreet());
        editCity.setText(profile.getCity());
        editState.setText(profile.getState());
        editCountry.setText(profile.getCountry());
    }

    /**
     * Every check runs, so each bad field shows its own error at once. Email is not editable.
     * Street, state and country are optional.
     */
    private boolean validateControls() {
        boolean isValid = true;
        if (TextUtils.isEmpty(editName.getText().toString().trim())) {
            isValid = false;
            editName.setError(Validation.emptyName);
        }
        if (!Validation.isValidPhone(editMobile.getText().toString().trim())) {
            isValid = false;
            editMobile.setError(Validation.incorrectMobile);
        }
        if (TextUtils.isEmpty(editCity.getText().toString().trim())) {
            isValid = false;
            editCity.setError(Validation.emptyCity);
        }
        return isValid;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnProfileSave && validateControls()) {
            // Editing the loaded object sends back fields the form doesn't show, such as email,
            // unchanged. It also means profile holds the typed values even if the save fails. When
            // loading failed, only the form fields are sent.
            ProfileModel edited = profile != null ? profile : new ProfileModel();
            // The id always comes from Login.iStudId, not from the loaded profile.
            edited.setAppID(Login.iStudId);
            edited.setName(editName.getText().toString().trim());
            edited.setMobileNo(editMobile.getText().toString().trim());
            edited.setStreet(editStreet.getText().toString().trim());
            edited.setCity(editCity.getText().toString().trim());
            edited.setState(editState.getText().toString().trim());
            edited.setCountry(editCountry.getText().toString().trim());
            new SaveProfile().execute(edited);
        }
    }

    private void showProgress() {
        // Shared by both tasks. The tag must match the one hideProgress looks up.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("My custom Dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        DialogFragment newFragment = new MyCustomDialog();
        newFragment.show(ft, "My custom Dialog");
    }

    private void hideProgress() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("My custom Dialog");
        if (prev != null) {
            if (prev.isVisible()) {
                ((DialogFragment) prev).dismiss();
            }
            ft.remove(prev);
            // commitAllowingStateLoss avoids the exception commit() throws once the activity state
            // has been saved.
            ft.commitAllowingStateLoss();
        }
    }

    private class LoadProfile extends AsyncTask<Void, Void, ProfileModel> {

        @Override
        protected void onPreExecute() {
            showProgress();
        }

        @Override
        protected ProfileModel doInBackground(Void... params) {
            RestApiCall mRestApiCall = new RestApiCall(ProfileActivity.this);
            // Login.iStudId is read at run time, so it follows the current login.
            return mRestApiCall.getProfileInfoFromServer((App) getApplication(), Login.iStudId);
        }

        @Override
        protected void onPostExecute(ProfileModel result) {
            hideProgress();
            if (result != null) {
                profile = result;
                showProfile();
            } else {
                Toast.makeText(ProfileActivity.this, "Could not get your profile, please try again!",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    private class SaveProfile extends AsyncTask<ProfileModel, Void, ProfileModel> {

        @Override
        protected void onPreExecute() {
            showProgress();
        }

        @Override
        protected ProfileModel doInBackground(ProfileModel... params) {
            RestApiCall mRestApiCall = new RestApiCall(ProfileActivity.this);
            return mRestApiCall.updateProfile((App) getApplication(), params[0]);
        }

        @Override
        protected void onPostExecute(ProfileModel result) {
            hideProgress();
            if (result != null) {
                profile = result;
                // The session copy is refreshed only after a successful save, using the server's
                // answer.
                new SessionManager(ProfileActivity.this).putProfile(new Gson().toJson(result));
                showProfile();
                Toast.makeText(ProfileActivity.this, "Profile saved!", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(ProfileActivity.this, "Profile not saved, please try again!",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }
}
