package com.talvevik.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.talvevik.Helpers.SessionManager;
import com.talvevik.R;
import com.talvevik.model.PlaceCodeModel;
import com.talvevik.model.ProfileModel;
import com.talvevik.util.Constant;
import com.talvevik.util.GPlaceModel;
import com.talvevik.util.RestApiCall;
import com.talvevik.util.Validation;

/**
 * A seeker whose introduction is complete registers as abhyasi: the form's details go to the
 * server, which answers the new abhyasi profile; from then on the user is an abhyasi.
 * Callers pass the request id of the last sitting ("requestId"); the registration needs only
 * the logged-in seeker's app id.
 */
public class AbhyasiRegistration extends AppCompatActivity {

    public final static String PREFS_NAME = "MyPrefsFile";
    /**
     * Preferences file "MyPrefsFile": holds "iStudId", "EmailId" and "ROLE_ID". They are read when
     * the form opens and rewritten after a successful registration.
     */
    SharedPreferences settings;
    SharedPreferences.Editor editor;
    EditText name, email, mobile, street, city, state, country;
    Button submit;
    AlertDialog.Builder alertPCF;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abhyasi_registration);
        InitToolbar("Register as Abhyasi");

        settings = getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS);
        editor = settings.edit();

        name = (EditText) findViewById(R.id.regName);
        email = (EditText) findViewById(R.id.regEmail);
        mobile = (EditText) findViewById(R.id.regMobile);
        street = (EditText) findViewById(R.id.regStreet);
        city = (EditText) findViewById(R.id.regCity);
        state = (EditText) findViewById(R.id.regState);
        country = (EditText) findViewById(R.id.regCountry);
        submit = (Button) findViewById(R.id.regSubmit);

        // Prefills the email stored at login. The field stays empty when none is stored.
        email.setText(settings.getString("EmailId", ""));

        // One builder serves every validation alert; showAlert only swaps the message before
        // showing it.
        alertPCF = new AlertDialog.Builder(this);
        alertPCF.setTitle("Check Fields");
        alertPCF.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: name, email, mobile. Only the first failure is shown.
                // Street, city, state and country are optional and go unchecked.
                String stName = name.getText().toString().trim();
                String stEmail = email.getText().toString().trim();
                String stMobile = mobile.getText().toString().trim();
                if (TextUtils.isEmpty(stName)) {
                    showAlert(Validation.emptyName);
                } else if (!Validation.isValidEmail(stEmail)) {
                    showAlert(Validation.incorrectEmail);
                } else if (!Validation.isValidPhone(stMobile)) {
                    showAlert(Validation.incorrectMobile);
                } else {
                    ProfileModel profile = new ProfileModel();
                    // The request carries the seeker's stored id, or "" when none is stored.
                    profile.setAppID(settings.getString("iStudId", ""));
                    profile.setRoleID(Constant.ABHYSSI);
                    profile.setName(stName);
                    profile.setEmail(stEmail);
                    profile.setMobileNo(stMobile);
                    profile.setStreet(street.getText().toString().trim());
                    profile.setCity(city.getText().toString().trim());
                    profile.setState(state.getText().toString().trim());
                    profile.setCountry(country.getText().toString().trim());
                    new RegisterAbhyasi().execute(profile);
                }
            }
        });
    }

    private void InitToolbar(String title) {
        setTitle(title);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void showAlert(String message) {
        alertPCF.setMessage(message);
        alertPCF.create().show();
    }

    /**
     * Sends the registration (with the city's codes when a city was given), then makes the
     * user the abhyasi the server answered.
     */
    private class RegisterAbhyasi extends AsyncTask<ProfileModel, Void, ProfileModel> {

        String seekerAppId;

        @Override
        protected void onPreExecute() {
            // Removes any progress dialog left under the same tag, so only one is shown. The tag
            // must match the one looked up in onPostExecute.
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Fragment prev = getSupportFragmentManager().findFragmentByTag("My custom Dialog");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);
            MyCustomDialog mic = new MyCustomDialog();
            mic.show(ft, "My custom Dialog");
        }

        @Override
        protected ProfileModel doInBackground(ProfileModel... params) {
            ProfileModel profile = params[0];
            // Kept because "iStudId" is overwritten with the abhyasi's id below. After that, the
            // seeker's id is available only here.
            seekerAppId = profile.getAppID();
            RestApiCall mRestApiCall = new RestApiCall(AbhyasiRegistration.this);
            // Geocoding runs only when a city was typed. Empty state or country still leave their
            // commas, e.g. "Pune, , India".
            if (!TextUtils.isEmpty(profile.getCity())) {
                GPlaceModel place = new GPlaceModel();
                place.setFormatted_address(profile.getCity() + ", " + profile.getState() + ", "
                        + profile.getCountry());
                PlaceCodeModel codes = mRestApiCall.GeoCodePlaces((App) getApplication(), place);
                // If geocoding gives nothing, registration still goes ahead without the city,
                // state and country ids.
                if (codes != null) {
                    profile.setCityID(codes.getCity_id());
                    profile.setStateID(codes.getState_id());
                    profile.setCountryID(codes.getCountry_id());
                }
            }
            ProfileModel abhyasi = mRestApiCall.registerAbhyasi((App) getApplication(), profile);
            // A missing answer, or one without an app id, counts as failure. Nothing is stored,
            // and onPostExecute shows the failure dialog.
            if (abhyasi == null || TextUtils.isEmpty(abhyasi.getAppID())) {
                return null;
            }
            // All of the session switch happens here, before returning. Anything reading
            // Login.iStudId or the preferences afterwards sees the abhyasi.
            new SessionManager(AbhyasiRegistration.this).putProfile(new Gson().toJson(abhyasi));
            Login.iStudId = abhyasi.getAppID();
            Login.rollId = Constant.ABHYSSI;
            editor.putString("iStudId", "" + Login.iStudId);
            editor.putInt("ROLE_ID", Constant.ABHYSSI);
            // Stores the email typed in the form, not one from the server's answer.
            editor.putString("EmailId", "" + profile.getEmail());
            // commit() writes synchronously, so the values are on disk before the dashboard
            // starts.
            editor.commit();
            // Marked under the old seeker id captured above.
            new SessionManager(AbhyasiRegistration.this).setAbhyasiRegistered(seekerAppId);
            return abhyasi;
        }

        @Override
        protected void onPostExecute(ProfileModel abhyasi) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            MyCustomDialog prev = (MyCustomDialog) getSupportFragmentManager()
                    .findFragmentByTag("My custom Dialog");
            if (prev != null) {
                if (prev.isVisible()) {
                    prev.dismiss();
                }
                ft.remove(prev);
                // commitAllowingStateLoss avoids the exception commit() throws once the activity
                // state has been saved.
                ft.commitAllowingStateLoss();
            }
            if (abhyasi == null) {
                new AlertDialog.Builder(AbhyasiRegistration.this)
                        .setTitle("Registration failed")
                        .setMessage("Could not register you as Abhyasi. Please check your Internet connection and try again.")
                        .setPositiveButton("OK", null)
                        .show();
            } else {
                Toast.makeText(getApplicationContext(),
                        "You are now registered as Abhyasi. Your id is " + abhyasi.getAppID(),
                        Toast.LENGTH_LONG).show();
                Intent intent = new Intent(AbhyasiRegistration.this, DashBoardActivity.class);
                // Clearing the task means Back from the dashboard cannot return to the seeker
                // screens.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        }
    }
}
