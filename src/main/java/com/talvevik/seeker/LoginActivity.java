/*
 * A login screen that validates the email and password fields, checks connectivity and then runs
 * LoginSeeker in the background. The task logs in over REST, accepts only seeker accounts not
 * already registered as Abhyasi, saves the profile and IDs, starts GCM registration and wipes the
 * local databases when a different email logs in. It returns 1, -1 or -3, and onPostExecute turns
 * that code into the Steps screen, a toast or an alert.
 */
package com.talvevik.seeker;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.talvevik.Helpers.SessionManager;
import com.talvevik.R;
import com.talvevik.activity.App;
import com.talvevik.activity.Login;
import com.talvevik.activity.MyCustomDialog;
import com.talvevik.activity.Steps;
import com.talvevik.database.AbhyasiDatabase;
import com.talvevik.database.FeedbackDB;
import com.talvevik.database.SittingRequestDatabase;
import com.talvevik.database.SittingTimeDatabase;
import com.talvevik.gcm.GcmServerIntentService;
import com.talvevik.model.AuthenticationModel;
import com.talvevik.model.CheckLoginModel;
import com.talvevik.model.ProfileModel;
import com.talvevik.model.UserInfoModel;
import com.talvevik.model.UserStatus;
import com.talvevik.util.Constant;
import com.talvevik.util.RestApiCall;
import com.talvevik.util.Utility;
import com.talvevik.util.Validation;

public class LoginActivity extends AppCompatActivity {

	private Button sign_in_button;
	private EditText mEmailView, mPasswordView;
	/**
	 * Static, assigned in onCreate and later used from doInBackground on a worker thread, so
	 * onCreate must run before any login task starts.
	 */
	private static SharedPreferences.Editor editor;
	private static final String PREFS_NAME = "MyPrefsFile";
	private SharedPreferences settings;
	private Context context;
	private SessionManager session;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Get Reference of Views

		setContentView(R.layout.abhyasi_activity_login);
		settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		editor = settings.edit();
		context = this;
		session = new SessionManager(context);
		initializeControls();
	}

	private void initializeControls() {
		mEmailView = (EditText) findViewById(R.id.email);
		sign_in_button = (Button) findViewById(R.id.email_sign_in_button);
		mPasswordView = (EditText) findViewById(R.id.password);

		sign_in_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				authenticateUser();
			}
		});

	}

	/**
	 * Function Implement the Input Validations
	 */
	private boolean validateControls() {
		// Both checks always run, so an empty password and a bad email can show their errors at
		// the same time.
		boolean isValid = true;
		String email = mEmailView.getText().toString();
		String password = mPasswordView.getText().toString();
		if (email.isEmpty() || !(Validation.isValidEmail(email))) {
			isValid = false;
			mEmailView.setError(Validation.incorrectEmail);
		}

		if (password.isEmpty()) {
			isValid = false;
			mPasswordView.setError(Validation.emptyPassword);
		}
		return isValid;
	}



	private void authenticateUser() {

		// No task starts unless validation passes; if the device is offline, only a toast is
		// shown.
		if (validateControls()) {
			if (Utility.isConnected(LoginActivity.this)) {
				new LoginSeeker()
						.execute(collectData());

				} else {
				Utility.noInternetToast(LoginActivity.this);
			}

		}

	}

	private AuthenticationModel collectData() {
		AuthenticationModel auth = new AuthenticationModel();
		auth.setEmail(mEmailView.getText().toString());
		auth.setPwd(mPasswordView.getText().toString());

		return auth;
	}

	private void showInvalidLoginAlert() {
		AlertDialog.Builder alert = new AlertDialog.Builder(LoginActivity.this);
		alert.create();
		alert.setTitle("Invalid Login");
		alert.setMessage("If you are Abhyasi / Trainer, please login with \"Already a practitioner of Heartfulness Meditation?\"");
		alert.setCancelable(true);
		// Leaving for Abhyasi_MainActivity and finishing here keeps this login screen off the back
		// stack.
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				startActivity(new Intent(LoginActivity.this,
						Abhyasi_MainActivity.class));
				finish();
			}
		});
		alert.show();
	}

	private CheckLoginModel collectLoginInfo(String p_appid, int isLoggedIn) {
		CheckLoginModel chkLogin = new CheckLoginModel();
		chkLogin.setAppId(p_appid);
		chkLogin.setIsLogin(isLoggedIn);
		return chkLogin;
	}

	/**
	 * The Integer result is a code: 1 means success, -1 means failed login or no app ID, and -3
	 * means a non-seeker role or an account already registered as Abhyasi.
	 */
	class LoginSeeker extends AsyncTask<AuthenticationModel, Void, Integer> {

		@Override
		protected void onPreExecute() {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			Fragment prev = getSupportFragmentManager().findFragmentByTag("My custom Dialog");
			// Removing any dialog left under the same tag keeps a second tap from stacking two
			// progress dialogs.
			if (prev != null) ft.remove(prev);
			ft.addToBackStack(null);
			// Create and show the dialog.
			DialogFragment newFragment = new MyCustomDialog();
			newFragment.show(ft, "My custom Dialog");
		}

		@Override
		protected Integer doInBackground(AuthenticationModel... params) {

			int result = -1;
			RestApiCall apiCall = new RestApiCall(context);
			UserInfoModel responce = apiCall.loginToGingerbox((App) getApplication(), params[0]);
			String email = params[0].getEmail();
			// A null response or an empty app ID both count as bad credentials (-1).
			if (responce != null && !TextUtils.isEmpty(responce.getAppID())) {

				if (responce.getRoleID() == Constant.SEEKER) {

					UserStatus userStatus = apiCall.checkSeekerStatus((App) getApplication(),
							responce.getAppID());

					if (1 == userStatus.getResult()) {
                        // This put is only written out by the commit further down; on the -3
                        // return just below, it stays pending in the shared editor until some
                        // later commit.
                        editor.putInt("isFinal", 1);
                    } else if (2==userStatus.getResult()) {
                    }

					// Checked before the profile fetch, so an account already registered as
					// Abhyasi costs no further network calls.
					if (session.isAbhyasiRegistered(responce.getAppID()))
						return -3;


					Login.iStudId = responce.getAppID();

					
					ProfileModel profile = apiCall.getProfileInfoFromServer((App) getApplication(), responce
							.getAppID());

					// If the server returns no profile, a bare one holding only the typed email is
					// stored, so the session always gets a profile JSON.
					if (profile == null) {
						profile = new ProfileModel();
						profile.setEmail(email);
					}

					new SessionManager(LoginActivity.this)
							.putProfile(new Gson().toJson(profile));

					editor.putString("iStudId", "" + Login.iStudId);

					editor.putInt("ROLE_ID", responce.getRoleID());
					editor.commit();

					// Handling Gcm Registration


					Intent msgIntent = new Intent(context,
							GcmServerIntentService.class);
					Bundle b = new Bundle();

					// The sequence extra tells the service which step to run, and the registration
					// key is sent empty.
					msgIntent.putExtra(Constant.GCM_SEQUENCE, Constant.GCM_REGISTRATION);
					msgIntent.putExtra("regkeyGCM", "" );
					msgIntent.putExtras(b);
					startService(msgIntent);

					result = 1;
					String preEmailId = settings.getString("EmailId", "");

					if (!preEmailId.equals(email)) {
						SittingRequestDatabase mSittingRequestDatabase = SittingRequestDatabase
								.getInstance(LoginActivity.this);
						mSittingRequestDatabase.deleteDB();
						SittingTimeDatabase mSittingTimeDatabase = SittingTimeDatabase
								.getInstance(LoginActivity.this);
						mSittingTimeDatabase.deleteDB();
						AbhyasiDatabase mAbhyasiDatabase = AbhyasiDatabase
								.getInstance(LoginActivity.this);
						mAbhyasiDatabase.deleteDB();
						FeedbackDB mFeedbackDB = FeedbackDB
								.getInstance(LoginActivity.this);
						mFeedbackDB.deleteDB();
						// Storing the email means a later login with the same address keeps the
						// local data.
						editor.putString("EmailId", ""
								+ email);
						editor.commit();
					}
				} else {
					result = -3;
				}
			} else {
				result = -1;
			}
		

			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			try {
				// The dialog is dismissed before the result is handled. commitAllowingStateLoss
				// lets this work even after the activity's state was saved, and the catch ensures
				// the result is still acted on if fragment handling fails.
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				Fragment prev = getSupportFragmentManager().findFragmentByTag("My custom Dialog");
				if (prev != null) {
					if(prev.isVisible())
						((DialogFragment)prev).dismiss();
					ft.remove(prev);
					ft.commitAllowingStateLoss();

				}
			} catch(Exception e) {
				e.printStackTrace();
			}
			if (result == -1) {
				Toast.makeText(context, "Invalid email or password,\n\r please try again!",
						Toast.LENGTH_SHORT).show();
			} else if (result == -3) {
				showInvalidLoginAlert();

			}else {
				// NEW_TASK together with CLEAR_TASK empties the task, so Back from Steps cannot
				// return to login.
				Intent loginIntent = new Intent(context, Steps.class);
				loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(loginIntent);
				finish();
			}
		}

	}
}
