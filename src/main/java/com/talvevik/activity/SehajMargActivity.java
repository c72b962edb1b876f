/*
 * Runs the app's start screen, which offers login, registration and a help dialog, and starts
 * CallDetectService if it is not already running. Login and registration open an authorization
 * page in a WebView dialog. When a page carrying a code and the expected state finishes loading,
 * the code is committed to shared preferences. TokenGet then reads it back, validates the user on
 * a background thread, stores the profile, id and role, clears the local databases and starts GCM
 * registration before opening DashBoardActivity. A stored iStudId sends the Login button straight
 * to the dashboard. The static editor and Login's static fields are shared with other screens, so
 * what is written here decides later routing.
 */
package com.talvevik.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.talvevik.Helpers.HelpInfo;
import com.talvevik.Helpers.SessionManager;
import com.talvevik.R;
import com.talvevik.database.AbhyasiDatabase;
import com.talvevik.database.FeedbackDB;
import com.talvevik.database.SittingRequestDatabase;
import com.talvevik.database.SittingTimeDatabase;
import com.talvevik.gcm.GcmServerIntentService;
import com.talvevik.model.AccessTokenModel;
import com.talvevik.model.CheckLoginModel;
import com.talvevik.model.ProfileModel;
import com.talvevik.service.CallDetectService;
import com.talvevik.service.ProfileImageIntentService;
import com.talvevik.util.Constant;
import com.talvevik.util.DeBug;
import com.talvevik.util.GetAccessToken;
import com.talvevik.util.RestApiCall;
import com.talvevik.util.Utility;

import org.json.JSONObject;

public class SehajMargActivity extends AppCompatActivity implements View.OnClickListener {


    /**
     * Splash uses the same preferences file name and reads the same iStudId and ROLE_ID keys from
     * it, so the names must stay in step.
     */
    public static final String PREFS_NAME = "MyPrefsFile";
    SessionManager session;
    /**
     * Static, so every later commit in this class goes through the editor created by the latest
     * onCreate, including commits made from TokenGet's background thread.
     */
    public static SharedPreferences.Editor editor;
    Context context;
    public SharedPreferences settings;
    private Button buttonLogin;
    private Button buttonRegister;
    private Button buttonHelp;

    private TextView tv;
    JSONObject jsonobj;
    private Dialog auth_dialog;
    private WebView web;
    private TelephonyManager telephonyManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sehajmarg);
        context = this;
        session = new SessionManager(context);
        // From Honeycomb on, MODE_MULTI_PROCESS makes getSharedPreferences reload the file when
        // another process has changed it. Older versions fall back to a private, single-process
        // view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            settings = getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS);
        } else {
            settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        editor = settings.edit();
        initializeControls();

        // call detect service //

        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Walks the running services (the Integer.MAX_VALUE limit asks for all of them) and stops
        // at the first one whose class name matches CallDetectService. The count is used only in
        // the debug toast: a match as the third entry shows "No 3".
        boolean CallDetect = false;
        int count = 0;
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            count++;
            if (CallDetectService.class.getName().equals(service.service.getClassName())) {
                CallDetect = true;
                DeBug.ShowToast(getApplicationContext(), "CallDetectService No " + count);


            }
            if (CallDetect)
                break;
        }
        // The service is started only when no match was found, so no second start request goes to
        // a service that is already running.
        if (!CallDetect) {
            Intent intentCallDetectService = new Intent(getBaseContext(), CallDetectService.class);
            startService(intentCallDetectService);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.buttonLogin:

                // Reloads the stored id and role into Login's static fields before deciding;
                // ROLE_ID defaults to Constant.ABHYSSI when it was never written. An empty iStudId
                // means no completed login, so the authorization dialog is needed. Otherwise the
                // dashboard opens directly, without a network check.
                Login.iStudId = settings.getString("iStudId", "");
                Login.rollId = settings.getInt("ROLE_ID", Constant.ABHYSSI);
                if (TextUtils.isEmpty(Login.iStudId)) {
                    if (Utility.isConnected(context)) {
                        loginsrcm(1);
                    } else {
                        Utility.noInternetToast(context);
                    }
                } else {
                    Intent dashboardIntent = new Intent(this, DashBoardActivity.class);
                    startActivity(dashboardIntent);
                }
                break;

            // Registration always goes through the sign-up flow (mode 2), even when an id is
            // already stored.
            case R.id.buttonRegister:
                if (Utility.isConnected(context)) {
                    loginsrcm(2);
                } else {
                    Utility.noInternetToast(context);
                }
                break;
            case R.id.buttonHelp:

                showHelpDialog();
                break;
            default:
                break;
        }
    }

    private void initializeControls() {
        tv = (TextView) findViewById(R.id.babajitxt);

        tv.setText(Html.fromHtml(getString(R.string.any_text)));

        buttonRegister = (Button) findViewById(R.id.buttonRegister);
        buttonLogin = (Button) findViewById(R.id.buttonLogin);
        buttonHelp = (Button) findViewById(R.id.buttonHelp);

        buttonHelp.setOnClickListener(this);
        buttonRegister.setOnClickListener(this);
        buttonLogin.setOnClickListener(this);

    }

    /**
     * Builds a cancelable dialog from dialog_help, filled with the text from HelpInfo and set as a
     * spannable buffer.
     */
    void showHelpDialog() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.dialog_help, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        TextView TextViewhelp = (TextView) view.findViewById(R.id.text_dialog_help);
        HelpInfo help = new HelpInfo(context);
        TextViewhelp.setText(help.getString(), TextView.BufferType.SPANNABLE);
        builder.setView(view);
        builder.setCancelable(true);
        final Dialog dialog = builder.create();
        dialog.show();

    }

    /**
     * islogin selects the page. 0 loads the sign-out URL and closes this activity once that page
     * finishes. 1 loads the authorize URL for login, and so does any other value. 2 loads the
     * sign-up URL with an authorize redirect in its next parameter. All of them carry the same
     * state and client id.
     */
    public void loginsrcm(final int islogin) {
        new GetAccessToken(true);
        auth_dialog = new Dialog(context);
        auth_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        auth_dialog.setContentView(R.layout.auth_dialog);
        auth_dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        web = (WebView) auth_dialog.findViewById(R.id.webv);
        web.getSettings().setJavaScriptEnabled(true);
        // The state is captured once here so the page callback can compare the state returned in
        // the redirect with the one sent. A redirect with a different or missing state is not
        // treated as a login.
        final String expectedState = String.valueOf(GetAccessToken.random_state_string);
        String Url = GetAccessToken.OAUTH_URL
                + "?state=" + GetAccessToken.random_state_string
                + "&response_type=code"
                + "&client_id=" + GetAccessToken.CLIENT_ID
                + "&redirect_uri=" + GetAccessToken.REDIRECT_URI;
        if (islogin == 0) {
            Url = GetAccessToken.SIGN_OUT_URL
                    + "?state="
                    + GetAccessToken.random_state_string + "&response_type=code" + "&client_id="
                    + GetAccessToken.CLIENT_ID
                    + "&redirect_uri="
                    + GetAccessToken.REDIRECT_URI + "&scope=uber_user_create dummy_scope";
        } else if (islogin == 2) {
            // The whole authorize path travels inside the next parameter, so its separators are
            // already percent-encoded (%3F, %3D, %26). The state is encoded twice, once for
            // sitting inside next and once for the outer query: a state "a b" becomes a%20b and
            // then a%2520b.
            Url = GetAccessToken.SIGN_UP_URL + "?next=/o/authorize/%3Fstate%3D"
                    + Uri.encode(Uri.encode(expectedState)) + "%26client_id%3D"
                    + GetAccessToken.CLIENT_ID + "%26response_type%3Dcode%26redirect_uri%3Dhttp%3A%2F%2Flocalhost";
        }

        web.loadUrl(Url);

        web.setWebViewClient(new WebViewClient() {
            // Per-dialog flags. authComplete stops a second code= page from repeating the token
            // exchange. aut remembers that a code was accepted, so later non-authorize pages do
            // not show the credentials error.
            boolean authComplete = false;
            Intent resultIntent = new Intent();
            String authCode;
            boolean aut = false;

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // After the sign-out page loads, the dialog and the activity are closed, but the
                // checks below still run for that URL.
                if (islogin == 0) {
                    if (auth_dialog != null && auth_dialog.isShowing())
                        auth_dialog.dismiss();
                    finish();
                }
                DeBug.ShowLog("loginsrcm", url + "");
                // Success needs all three: a code parameter, no earlier success in this dialog,
                // and a state equal to expectedState.
                if (url.contains("code=") && !authComplete
                        && expectedState.equals(Uri.parse(url).getQueryParameter("state"))) {
                    authCode = Uri.parse(url).getQueryParameter("code");
                    DeBug.ShowLog("", "CODE received");
                    authComplete = true;
                    resultIntent.putExtra("code", authCode);
                    setResult(Activity.RESULT_OK, resultIntent);
                    aut = true;

                    // The code must be committed before TokenGet runs, because TokenGet reads it
                    // back from settings in onPreExecute rather than receiving it as an argument.
                    editor.putString("Code", authCode);
                    editor.commit();
                    if (auth_dialog != null && auth_dialog.isShowing())
                        auth_dialog.dismiss();

                    new TokenGet().execute();
                } else if (url.contains("error=access_denied")) {
                    DeBug.ShowLog("", "ACCESS_DENIED_HERE");
                    resultIntent.putExtra("code", authCode);
                    authComplete = true;
                    setResult(Activity.RESULT_CANCELED, resultIntent);

                    Toast.makeText(getApplicationContext(),
                            "Error Occured", Toast.LENGTH_SHORT).show();

                    if (auth_dialog != null && auth_dialog.isShowing())
                        auth_dialog.dismiss();

                } else if (!url.contains("/o/authorize")) {
                    // Any finished page outside /o/authorize clears the stored code. In login
                    // mode, and only before a code has been accepted, it also shows the wrong
                    // e-mail or password toast.
                    editor.putString("Code", "");
                    editor.commit();

                    if (!aut) {
                        if (islogin == 1)
                            Toast.makeText(getApplicationContext(),
                                    "The e-mail address and/or password you specified are not correct", Toast.LENGTH_SHORT).show();
                    }
                } else if (url.contains("accounts") || url.contains("confirm-email")) {

                } else if (url.contains("users/~verifybackend")) {

                }


            }
        });
        // The dialog is shown only after the WebView and its client are set up, and back can
        // dismiss it.
        auth_dialog.show();
        auth_dialog.setTitle("Lumenpath");
        auth_dialog.setCancelable(true);
    }

    /**
     * Exchanges the stored authorization code for the user's profile off the UI thread and records
     * the login; onPostExecute routes on the integer result.
     */
    private class TokenGet extends AsyncTask<String, String, Integer> {
        private ProgressDialog pDialog;
        String Code;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("Contacting lumenpath ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            Code = settings.getString("Code", "");
            pDialog.show();
        }

        @Override
        protected Integer doInBackground(String... args) {


            // Stays -1 unless a profile is returned and updateLoginStatus answers "1" (case
            // ignored). A null profile or any other reply ends in the error branch of
            // onPostExecute.
            int result = -1;
            RestApiCall mRestApiCall = new RestApiCall(SehajMargActivity.this);
            ProfileModel mProfileModel = mRestApiCall.validateUser(
                    (App) getApplication(), Code);
            DeBug.ShowLog("ValidationResponce", new Gson().toJson(mProfileModel));
            if (mProfileModel != null) {

                // The profile photo is fetched by ProfileImageIntentService as soon as the profile
                // arrives, whether or not the login-status update then succeeds.
                Intent image = new Intent(SehajMargActivity.this, ProfileImageIntentService.class);
                image.putExtra("imagepath", mProfileModel.getPhoto_url());
                startService(image);

                String loginResponce = mRestApiCall.updateLoginStatus(
                        (App) getApplication(), mProfileModel.getAppID(), "1");
                if (!TextUtils.isEmpty(loginResponce) && loginResponce.equalsIgnoreCase("1")) {
                    // Only prefect accounts store availability. The reply must be an integer
                    // string, since Integer.parseInt throws on anything else, and an empty reply
                    // leaves the previous value in place.
                    if (mProfileModel.getRoleID() == Constant.PREFECT) {
                        String data = mRestApiCall.getAvailabilityInfo(
                                (App) getApplication(), mProfileModel.getAppID());

                        if (!TextUtils.isEmpty(data))
                            editor.putInt("available",
                                    Integer.parseInt(data));
                        editor.commit();
                    }
                    // The profile JSON goes to SessionManager, while id, email and role go to the
                    // preferences that Splash and the Login button read later. The "" + prefix
                    // stores a null email or id as the text "null" instead of failing.
                    Gson gson = new Gson();
                    session.putProfile(gson.toJson(mProfileModel));
                    Login.iStudId = mProfileModel.getAppID();
                    editor.putString("iStudId", "" + Login.iStudId);
                    editor.putString("EmailId", "" + mProfileModel.getEmail());
                    editor.putInt("ROLE_ID", mProfileModel.getRoleID());
                    editor.commit();

                    // deleteDB is called on each of the four local database singletons once per
                    // successful login, before the dashboard opens.
                    SittingRequestDatabase mSittingRequestDatabase = SittingRequestDatabase
                            .getInstance(SehajMargActivity.this);
                    mSittingRequestDatabase.deleteDB();
                    SittingTimeDatabase mSittingTimeDatabase = SittingTimeDatabase.getInstance(SehajMargActivity.this);
                    mSittingTimeDatabase.deleteDB();
                    AbhyasiDatabase mAbhyasiDatabase = AbhyasiDatabase
                            .getInstance(SehajMargActivity.this);
                    mAbhyasiDatabase.deleteDB();
                    FeedbackDB mFeedbackDB = FeedbackDB
                            .getInstance(SehajMargActivity.this);
                    mFeedbackDB.deleteDB();
                    // Asks GcmServerIntentService to run its registration sequence; the bundle
                    // added afterwards is empty and adds no extras.
                    Intent msgIntent = new Intent(context,
                            GcmServerIntentService.class);
                    Bundle b = new Bundle();
                    msgIntent.putExtra(Constant.GCM_SEQUENCE, Constant.GCM_REGISTRATION);
                    msgIntent.putExtra("regkeyGCM", "");
                    msgIntent.putExtras(b);
                    startService(msgIntent);
                    result = 1;

                }

            }
            return result;
        }

        boolean checkRolChanged(boolean newRole) {
            return (settings.getBoolean("Is_prefect", false) == newRole);
        }

        private CheckLoginModel collectLoginInfo(String p_appid,
                                                 int isLoggedIn) {
            CheckLoginModel chkLogin = new CheckLoginModel();
            chkLogin.setAppId(p_appid);
            chkLogin.setIsLogin(isLoggedIn);
            return chkLogin;
        }

        private String sendAccessTokens(String p_appId,
                                        String p_preceptorId,
                                        String p_accessToken,
                                        String p_refreshToken,
                                        String p_srcmGroup) {
            RestApiCall rest = new RestApiCall(SehajMargActivity.this);
            return rest.postAccessToken((App) getApplication(),
                    collectTokenData(p_appId, p_preceptorId, p_accessToken,
                            p_refreshToken, p_srcmGroup));
        }

        private AccessTokenModel collectTokenData(String p_appId,
                                                  String p_preceptorId,
                                                  String p_accessToken,
                                                  String p_refreshToken,
                                                  String p_srcmGroup) {

            AccessTokenModel data = new AccessTokenModel();
            data.setAppId(p_appId);
            data.setId(p_preceptorId);
            data.setSrcmGroup(p_srcmGroup);
            data.setAccessToken(p_accessToken);
            data.setRefreshToken(p_refreshToken);
            return data;


        }

        @Override
        protected void onPostExecute(Integer responce) {
            pDialog.dismiss();
            // -1 shows the network error and loads the sign-out page (mode 0), which also closes
            // this activity. 0 does the same with a contact-your-trainer message. Any other value
            // opens the dashboard.
            if (responce != -1) {
                if (responce == 0) {
                    Toast.makeText(getApplicationContext(), "Please contact your Trainer.", Toast.LENGTH_SHORT).show();
                    loginsrcm(0);

                } else {

                    Intent loginIntent = new Intent(context, DashBoardActivity.class);
                    // NEW_TASK with CLEAR_TASK replaces the whole back stack, so back from the
                    // dashboard cannot return to this screen.
                    loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(loginIntent);
                    finish();
                }
            } else {
                loginsrcm(0);
                Toast.makeText(
                        getApplicationContext(),
                        "Error: Please check if Network is working or There is no response from server.",
                        Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Joins the usable street lines in order, each followed by a comma. For example, street "12
     * Main", street2 null and street3 "Block B" give "12 Main,Block B,". With no usable line the
     * result is empty.
     */
    public String getAddress(ProfileModel profile) {
        String Addres = "";
        if (checkStreet(profile.getStreet())) {
            Addres = Addres + profile.getStreet() + ",";
        }
        if (checkStreet(profile.getStreet2())) {
            Addres = Addres + profile.getStreet2() + ",";
        }
        if (checkStreet(profile.getStreet3())) {
            Addres = Addres + profile.getStreet3() + ",";
        }
        if (checkStreet(profile.getStreet4())) {
            Addres = Addres + profile.getStreet4() + ",";
        }

        return Addres;
    }

    /**
     * A line counts only if it is non-empty and does not contain the substrings null, false or
     * true anywhere, matched case-sensitively.
     */
    private boolean checkStreet(String Street) {
        return !TextUtils.isEmpty(Street) && !Street.contains("null") && !Street.contains("false") && !Street.contains("true");
    }


}
