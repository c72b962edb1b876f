/*
 * Registers a new user. The form fields are checked in a fixed order, and a toast is shown for the
 * first field that fails. The last check is a math captcha whose answer is held in captchaValue
 * and replaced on each refresh. A valid form is saved to AbhyasiRegistrationDatabase and then sent
 * to the server by LongOperation. The task maps the chosen radio label to a role id. It accepts
 * the returned id only if it contains "ABH" or "PRC", and then stores it in Login.iStudId and in
 * "MyPrefsFile". The codes 1, 0 and -1 are shown as success, network failure and
 * already-registered toasts.
 */
package com.talvevik.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.talvevik.R;
import com.talvevik.captcha.Captcha;
import com.talvevik.captcha.MathCaptcha;
import com.talvevik.database.AbhyasiRegistrationDatabase;
import com.talvevik.database.AbhyasiRegistrationStruct;
import com.talvevik.model.UserInfoModel;
import com.talvevik.model.UserRegistrationModel;
import com.talvevik.util.Constant;
import com.talvevik.util.DeBug;
import com.talvevik.util.RestApiCall;

public class Register extends AppCompatActivity implements View.OnClickListener, View.OnLongClickListener {

    EditText id, mailid, password, name, phno, cnfmPassword, captcha;
    RadioButton radbut;
    /**
     * Answer to the captcha on screen; replaced on every refresh, so an older answer stops
     * matching.
     */
    int captchaValue;
    RadioGroup radGrp;
    Button submit;

    final int RESULT_FOR_GALLERY = 1;
    final int RESULT_FOR_CAMERA = 2;

    CircleButton imgRefresh;
    ImageView imgCaptcha;
    TelephonyManager telephonyManager;
    static String abhyasiId = "";
    public final static String PREFS_NAME = "MyPrefsFile";
    SharedPreferences sharedpreferences;
    public SharedPreferences settings;
    /**
     * Static; it first holds an editor for this activity's own preferences and is replaced later
     * in onCreate.
     */
    public static SharedPreferences.Editor editor;
    AbhyasiRegistrationStruct mAbhyasiRegistrationStruct = null;

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.register);

        sharedpreferences = getPreferences(Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();

        name = (EditText) findViewById(R.id.editName);
        mailid = (EditText) findViewById(R.id.editMailId);
        phno = (EditText) findViewById(R.id.editPhoneNumber);
        id = (EditText) findViewById(R.id.editAbhId);
        password = (EditText) findViewById(R.id.editPassword);

        cnfmPassword = (EditText) findViewById(R.id.editCnfrmPassword);
        captcha = (EditText) findViewById(R.id.editCaptcha);
        imgRefresh = (CircleButton) findViewById(R.id.img_captcha_refresh);
        imgCaptcha = (ImageView) findViewById(R.id.img_captcha);
        radGrp = (RadioGroup) findViewById(R.id.radioGroup);
        submit = (Button) findViewById(R.id.buttonSubmit);

        name.setText("");
        mailid.setText("");
        phno.setText("");
        id.setText("");
        password.setText("");
        cnfmPassword.setText("");

        // The captcha image is 300 by 100 and uses plus, minus and multiply, then is laid out at
        // twice that size, 600 by 200.
        Captcha c = new MathCaptcha(50 * 6, 50 * 2, MathCaptcha.MathOptions.PLUS_MINUS_MULTIPLY);

        imgCaptcha.setImageBitmap(c.getImage());
        imgCaptcha.setLayoutParams(new RelativeLayout.LayoutParams(
                c.getWidth() * 2, c.getHeight() * 2));

        // The answer is parsed to an int here and compared back as a string on submit.
        captchaValue = Integer.parseInt(c.getAnswer());

        captcha.setText("");
        submit.setOnClickListener(this);
        imgRefresh.setOnClickListener(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            settings = getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS);
        } else {
            settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        }

        // Replaces the editor taken from getPreferences, so the task's commit lands in
        // "MyPrefsFile", the file Login writes to.
        editor = settings.edit();
    }

    @Override
    public void onClick(View view) {
        // Refresh draws a new captcha and clears the typed answer; it does not submit.
        if (view == imgRefresh) {
            Captcha c = new MathCaptcha(50 * 6, 50 * 2, MathCaptcha.MathOptions.PLUS_MINUS_MULTIPLY);

            imgCaptcha.setImageBitmap(c.getImage());
            imgCaptcha.setLayoutParams(new RelativeLayout.LayoutParams(
                    c.getWidth() * 2, c.getHeight() * 2));

            captchaValue = Integer.parseInt(c.getAnswer());

            captcha.setText("");
        }

        // Each check runs only if the ones before it passed, so at most one toast appears per tap.
        if (view == submit) {
            if (TextUtils.isEmpty(id.getText().toString())) {
                Toast.makeText(getApplicationContext(), "Please Enter an ID", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(name.getText().toString())) {
                Toast.makeText(getApplicationContext(), "Please Enter Name", Toast.LENGTH_SHORT).show();
            } else if (!Patterns.EMAIL_ADDRESS.matcher(mailid.getText().toString()).matches()) {
                Toast.makeText(getApplicationContext(), "Please Enter a valid Mailid", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(phno.getText().toString()) || phno.getText().length() != 10) {
                Toast.makeText(getApplicationContext(), "Please Enter Valid phone no", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(password.getText().toString())) {
                Toast.makeText(getApplicationContext(), "Please Enter password", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(cnfmPassword.getText().toString())) {
                Toast.makeText(getApplicationContext(), "Please Enter Confirm password", Toast.LENGTH_SHORT).show();
            } else if (!password.getText().toString().equals(cnfmPassword.getText().toString())) {
                Toast.makeText(getApplicationContext(), "Confirm password is not matching with the password", Toast.LENGTH_SHORT).show();
            } else if (radGrp.getCheckedRadioButtonId() == -1) {
                Toast.makeText(getApplicationContext(), "Please Select your registration type", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(captcha.getText().toString())
                    || !String.valueOf(captchaValue).equals(captcha.getText().toString())) {
                Toast.makeText(getApplicationContext(), "Please Enter appropriate Captcha", Toast.LENGTH_SHORT).show();
            } else {
                telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                // getDeviceId needs the phone-state permission at run time.
                String imei = telephonyManager.getDeviceId();

                mAbhyasiRegistrationStruct = new AbhyasiRegistrationStruct();

                mAbhyasiRegistrationStruct.setName(name.getText().toString());
                mAbhyasiRegistrationStruct.setEmail(mailid.getText().toString());
                mAbhyasiRegistrationStruct.setUserId(id.getText().toString());
                // The user type is the checked radio button's label text, and the task later
                // compares that text to pick the role.
                mAbhyasiRegistrationStruct.setUserType(((RadioButton) findViewById(radGrp.getCheckedRadioButtonId())).getText().toString());
                mAbhyasiRegistrationStruct.setMobileNo(phno.getText().toString());
                mAbhyasiRegistrationStruct.setPassword(password.getText().toString());
                mAbhyasiRegistrationStruct.setIMEI(imei);
                // A new row starts with upload state 0.
                mAbhyasiRegistrationStruct.setUploadationStates(0);

                /**
                 * Stores the new profile details (name, mail, phone,
                 * abhyasi-id, password) in the local database.
                 */
                AbhyasiRegistrationDatabase mAbhyasiRegistrationDatabase = new AbhyasiRegistrationDatabase(getApplicationContext());
                // The profile is saved locally before the network call, so the row exists even
                // when the server step fails.
                mAbhyasiRegistrationDatabase.addAbhyasiRegistrationProfile(mAbhyasiRegistrationStruct);
                // The task reads mAbhyasiRegistrationStruct, so the struct must be filled before
                // execute.
                new LongOperation().execute("");
            }
        }
    }

    /**
     * Returning false leaves a long click unconsumed.
     */
    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    private class LongOperation extends AsyncTask<String, Void, Integer> {

        CharSequence ErrorMesg = "Please Check the Information you have Inserted OR \n" +
                "Check your Internet Connection";

        long time = 0;

        @Override
        protected void onPreExecute() {
            time = System.currentTimeMillis();
            // Shows one progress dialog, handled the same way as in Login.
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
        protected Integer doInBackground(String... params) {

            // Starts as success and is lowered only when no usable id comes back.
            int result = 1;
            RestApiCall mRestApiCall = new RestApiCall(Register.this);
            int status = 0;
            String responce = null;
            // Any label other than "Abyashi", ignoring case, is sent with the PREFECT role.
            Boolean isPrefect = true;
            if (mAbhyasiRegistrationStruct.getUserType()
                    .equalsIgnoreCase("Abyashi")) {
                isPrefect = false;
            }
            UserRegistrationModel user = new UserRegistrationModel();
            user.setName(mAbhyasiRegistrationStruct.getName());
            user.setEmail(mAbhyasiRegistrationStruct.getEmail());
            user.setPassword(mAbhyasiRegistrationStruct.getPassword());
            user.setMobileNo(mAbhyasiRegistrationStruct.getMobileNo());
            user.setRoleID(isPrefect ? Constant.PREFECT : Constant.ABHYSSI);
            UserInfoModel info = mRestApiCall.userRegistration((App) getApplication(), user);
            // status becomes 1 whenever the server replies, even if the id is later rejected.
            if (info != null) {
                status = 1;
                responce = info.getAppID();
            }

            // An id such as "ABH123" is stored and gives result 1. A reply with an id lacking both
            // markers gives -1. A null reply leaves status at 0 and gives 0.
            if (!TextUtils.isEmpty(responce) && (responce.contains("ABH") || responce.contains("PRC"))) {
                // The static field in Login is set, so the value stays in memory after this
                // activity finishes.
                Login.iStudId = "";
                Login.iStudId = responce;
                DeBug.ShowLog("AbhyasiId",
                        "AbhyasiId : " + responce);
                editor.putString("iStudId",
                        Login.iStudId);
                // The id is committed through the editor for "MyPrefsFile".
                editor.commit();
            } else if (status == 0) {
                result = 0;
            } else {
                result = -1;
            }

            return result;

        }

        @Override
        protected void onPostExecute(Integer result) {
            // On success the screen closes and a toast confirms it; the toast uses this activity
            // as its context after finish.
            if(result == 1){
                finish();
                Toast.makeText(Register.this, "Registration Success !! ", Toast.LENGTH_LONG).show();
            }else if (result == 0){
                Toast.makeText(Register.this, "Registration failed ! please check your net and try again .. ", Toast.LENGTH_LONG).show();
            }else{
                Toast.makeText(Register.this, "This mail id is registered already! ", Toast.LENGTH_LONG).show();
            }
            // The progress dialog is removed after the toast, with a commit that does not fail if
            // the activity state was already saved.
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            MyCustomDialog prev = (MyCustomDialog) getSupportFragmentManager()
                    .findFragmentByTag("My custom Dialog");
            if (prev != null) {
                if (prev.isVisible()) {
                    prev.dismiss();
                }
                ft.remove(prev);
                ft.commitAllowingStateLoss();
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

    }

}
