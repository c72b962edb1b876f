/*
 * Signs a user in from the two text fields and opens the dashboard on success. onCreate builds the
 * dialogs and wires the login button. The button checks that both fields are filled, then starts
 * LongOperation, which sends the credentials through RestApiCall off the UI thread. On a non-null
 * reply the task clears three local databases when the account changed, records login status and
 * writes the id, email and role into "MyPrefsFile" through the static editor. It then starts GCM
 * registration. The result field carries 2 for success or 1 for failure to onPostExecute, which
 * opens DashBoardActivity or shows the retry dialog.
 */
package com.talvevik.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talvevik.R;
import com.talvevik.database.AbhyasiDatabase;
import com.talvevik.database.SittingRequestDatabase;
import com.talvevik.database.SittingTimeDatabase;
import com.talvevik.gcm.GcmServerIntentService;
import com.talvevik.model.AuthenticationModel;
import com.talvevik.model.CheckLoginModel;
import com.talvevik.model.UserInfoModel;
import com.talvevik.util.CallHelper;
import com.talvevik.util.Constant;
import com.talvevik.util.DeBug;
import com.talvevik.util.RestApiCall;

public class Login extends AppCompatActivity {

	private static final String TAG = Login.class.getSimpleName();
	EditText name, password;
	int result = 0;
	Context context;
	Button lgin;
	TextView register;
	public final static String PREFS_NAME = "MyPrefsFile";
	SharedPreferences sharedpreferences;
	public SharedPreferences settings;
	/**
	 * Static, so the task and any other holder write through the editor created by the most recent
	 * onCreate.
	 */
	public static SharedPreferences.Editor editor;
	/**
	 * The typed credentials are copied here on each login click; doInBackground reads them on the
	 * worker thread.
	 */
	static String stEmpId = "", stPassword = "", stPhNum = "", stIMEI = "";
	/**
	 * Set from the server's app id on login; Register also writes it after a successful
	 * registration.
	 */
	public static String iStudId;
	public static int rollId;
	protected AlertDialog.Builder alertFFC, alertWII, alertPCF;
	protected AlertDialog adFFC, adWII, adPCF;

	static boolean ringActive = false;

	/**
	 * When true, pressing OK on the failure dialog also closes this activity.
	 */
	static boolean ringing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		sharedpreferences = getPreferences(Context.MODE_PRIVATE);

		// From API 11 on, the shared file is opened in multi-process mode; older devices use plain
		// private mode.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			settings = getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS);
		} else {
			settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		}

		// One editor is created here and reused for every write, so values stay pending until a
		// commit call.
		editor = settings.edit();
		context = this;

		name = (EditText) findViewById(R.id.editUserName);
		password = (EditText) findViewById(R.id.editPassword);

		register = (TextView) findViewById(R.id.register);

		// Set empty values for username and password
		name.setText("");
		password.setText("");

		alertPCF = new AlertDialog.Builder(this);
		alertPCF.setTitle("Check Fields");
		alertPCF.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		alertFFC = new AlertDialog.Builder(this);
		alertFFC.setTitle("Check Fields");

		// Confirming runs the same login task as the login button.
		alertFFC.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				adFFC.dismiss();
				new LongOperation().execute("");
			}
		});
		alertFFC.setNegativeButton("No", null);
		adFFC = alertFFC.create();

		alertWII = new AlertDialog.Builder(this);
		alertWII.setCancelable(false);
		alertWII.setMessage("Please Check the Information you have Inserted OR \n" +
				"Check your Internet Connection ");
		alertWII.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// With ringing false the dialog just closes and the user stays on this screen.
				if (ringing) {
					finish();
				}
			}
		});
		adWII = alertWII.create();

		register.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(Login.this, Register.class);
				startActivity(i);

			}
		});

		lgin = (Button) findViewById(R.id.buttonLogin);
		lgin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				stEmpId = name.getText().toString();
				stPassword = password.getText().toString();

				// The user name is checked before the password, so only the first problem is
				// reported; each failure builds a fresh dialog from alertPCF after setting its
				// message.
				if (stEmpId.equals("") || stEmpId == null) {
					alertPCF.setMessage("Please check User Name. ");
					adPCF = alertPCF.create();
					if (!adPCF.isShowing()) {
						adPCF.show();
					}
				} else if (stPassword.equals("") || stPassword == null) {
					alertPCF.setMessage("Please Enter Valid Password. ");
					adPCF = alertPCF.create();
					if (!adPCF.isShowing()) {
						adPCF.show();
					}
				} else {

					new LongOperation().execute("");
				}

			}
		});

	}

	/**
	 * This class is used to login to server side, process is success then data
	 * fetched from server side store in db
	 */
	private class LongOperation extends AsyncTask<String, Void, Integer> {
		/**
		 * Kept as a field so onPostExecute can read the app id for the dashboard intent.
		 */
		UserInfoModel responce;
		CharSequence ErrorMesg = "Please Check the Information you have Inserted OR \n" +
				"Check your Internet Connection";
		long time = 0;

		@Override
		protected void onPreExecute() {

			// The start time is taken here and logged as elapsed milliseconds in onPostExecute.
			time = System.currentTimeMillis();
			ringActive = true;
			// Any progress dialog left under the same tag is removed before a new one is shown, so
			// only one is attached.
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

			RestApiCall mRestApiCall = new RestApiCall(Login.this);
			AuthenticationModel auth = new AuthenticationModel();
			auth.setEmail(stEmpId);
			auth.setPwd(stPassword);
			// A null reply is treated as failure and leads to result 1.
			responce = mRestApiCall.loginToGingerbox((App) getApplication(), auth);

			DeBug.ShowLog("Data", "Values" + responce);
			if (responce != null) {
				String preEmailId = settings.getString("EmailId", "");
				boolean already = false;
				// Local sitting and abhyasi data is wiped when no email was stored or the new
				// email differs, ignoring case, so data cached for another account is dropped; the
				// same account keeps its data and sets already.
				if (TextUtils.isEmpty(preEmailId) || !stEmpId.equalsIgnoreCase(preEmailId)) {
					SittingRequestDatabase mSittingRequestDatabase = SittingRequestDatabase.getInstance(Login.this);
					mSittingRequestDatabase.deleteDB();
					SittingTimeDatabase mSittingTimeDatabase = SittingTimeDatabase.getInstance(Login.this);
					mSittingTimeDatabase.deleteDB();
					AbhyasiDatabase mAbhyasiDatabase = AbhyasiDatabase.getInstance(Login.this);
					mAbhyasiDatabase.deleteDB();
				} else {
					already = true;
				}
				// api call for status update

				RestApiCall mRestApiCall1 = new RestApiCall(Login.this);

				// Reports the login status as "1" against the returned app id.
				mRestApiCall1.updateLoginStatus((App) getApplication(), responce.getAppID(),
						"1");

				iStudId = responce.getAppID();

				editor.putString("iStudId", "" + iStudId);
				// A result of 2 makes onPostExecute open the dashboard.
				result = 2;
				editor.putString("EmailId", "" + stEmpId);
				editor.putInt("ROLE_ID", responce.getRoleID());
				// The id, email and role are committed before the GCM service is started.
				editor.commit();

				Intent msgIntent = new Intent(context,
						GcmServerIntentService.class);
				Bundle b = new Bundle();
				// Asks the GCM service to run its registration sequence, passing an empty key.
				msgIntent.putExtra(Constant.GCM_SEQUENCE, Constant.GCM_REGISTRATION);
				msgIntent.putExtra("regkeyGCM", "");
				msgIntent.putExtras(b);
				startService(msgIntent);

				// Availability is fetched only for a new or changed account; the reply must be
				// numeric text for parseInt, and an empty reply leaves the stored value as it was.
				if (!already) {
					String data = mRestApiCall1.getAvailabilityInfo((App) getApplication(), iStudId);
					if (!TextUtils.isEmpty(data)) {
						editor.putInt("available", Integer.parseInt(data));
					}
					editor.commit();
				}

			} else {

				result = 1;
			}

			return result;

		}

		/**
		 * Wraps an app id and a login flag in a CheckLoginModel.
		 */
		private CheckLoginModel collectLoginInfo(String p_appid, int islogin) {
			CheckLoginModel chkLogin = new CheckLoginModel();

			chkLogin.setAppId(p_appid);
			chkLogin.setIsLogin(islogin);
			return chkLogin;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// The progress dialog is dismissed and removed with commitAllowingStateLoss, so the
			// commit does not fail if the activity state was already saved.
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
			DeBug.ShowLogD(TAG, "time outer " + (System.currentTimeMillis() - time));
			// Only 2 and 1 lead to an action; 0 changes nothing on screen.
			if (result != 0) {
				if (result == 2) {
					// The activity is marked as in the foreground, and finish removes this screen
					// so Back does not return to it.
					CallHelper.isAppForground = true;
					Intent intent = new Intent();
					intent.setClass(Login.this, DashBoardActivity.class);
					intent.putExtra("perceptorId", responce.getAppID());
					startActivity(intent);
					finish();
				} else if (result == 1) {
					// The failure dialog shows ErrorMesg, which errorWhileSynkFromServer can
					// replace.
					alertWII.setMessage(ErrorMesg);
					adWII = alertWII.create();
					if (!adWII.isShowing()) {
						adWII.show();
					}
				}
			}
		}

		// Sets the error message; index 0 also clears the stored student id
		private void errorWhileSynkFromServer(String MSG, int hitcode) {

			// The connection hint is appended to MSG, so the caller's text comes first.
			ErrorMesg = MSG
					+ "\n Please check internet connection or contact your admin.";
			switch (hitcode) {
				case 0:
					CallHelper.Ds.structPC.iStudId = "";
					editor.putString("structPC.iStudId",
							CallHelper.Ds.structPC.iStudId);
					editor.commit();
					break;
				default:
					break;
			}

		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

	}
}
