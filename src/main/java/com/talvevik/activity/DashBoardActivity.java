/*
 * Main screen after login: a toolbar, a navigation drawer and a content container. Each drawer
 * position either swaps in a fragment or starts another activity, and what a position means
 * depends on the stored role. The activity shares a static SharedPreferences and editor, and
 * static seconds/minutes counters, with its static helpers. starttimer ticks once a second and
 * sends "timer" or "timerYogic" local broadcasts, and gettime formats the counters. A
 * meditation-started broadcast shows a get-ready dialog, then after 16 s restarts the counter,
 * sets a stop alarm and opens the ongoing screen. Logout runs checkGCM(2); on a server reply of
 * "1", loginsrcm opens a sign-out page in a WebView that clears the stored login. onCreate must
 * run before the static helpers, because they read settings and editor.
 */
package com.talvevik.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvevik.Helpers.GetReadyDialog;
import com.talvevik.Helpers.SessionManager;
import com.talvevik.R;
import com.talvevik.donation.DonateFragment;
import com.talvevik.donation.ProfileActivity;
import com.talvevik.gcm.GcmServerIntentService;
import com.talvevik.model.PrefectAvailableModel;
import com.talvevik.reciever.SittingStopAlarmReceiver;
import com.talvevik.seeker.RelaxActivity;
import com.talvevik.service.CallDetectService;
import com.talvevik.service.SyncWithServer;
import com.talvevik.timer.TimerFragment;
import com.talvevik.util.CallHelper;
import com.talvevik.util.Constant;
import com.talvevik.util.DeBug;
import com.talvevik.util.GetAccessToken;
import com.talvevik.util.RestApiCall;
import com.talvevik.util.Utility;
import com.talvevik.util.Utils_DateTime;

import java.util.Timer;
import java.util.TimerTask;

public class DashBoardActivity extends AppCompatActivity implements YogicFragment.hide,
		FragmentDrawer.FragmentDrawerListener {

	/**
	 * Assigned in onCreate; starttimer, gettime and the timer tasks read it statically, so they
	 * fail if no instance has been created yet.
	 */
	public static SharedPreferences settings;
	public static final String PREFS_NAME = "MyPrefsFile";
	/**
	 * Created in onCreate and replaced by a fresh edit() in each starttimer call; every write
	 * below is followed by commit().
	 */
	public static SharedPreferences.Editor editor;
	/**
	 * Current drawer position; onBackPressed treats 0 as the home page.
	 */
	public static int pos = 0;
	public Toolbar mToolbar;
	private static String TAG = DashBoardActivity.class.getSimpleName();
	private FragmentDrawer drawerFragment;
	/**
	 * Start page from the "pageNo" extra (default 0); onCreate overrides it with the role's
	 * ongoing page when the stored sitting status is 0.
	 */
	static int page;
	static String percertorId;
	WebView web;
	Dialog auth_dialog;
	Intent syncIntent;
	/**
	 * seconds and minutes form the running mm:ss counter, changed by the timer task, gettime and
	 * stoptimer; data holds the last "whichdata" extra received.
	 */
	public static int seconds = 0, flag = 0, minutes = 0, data = 0;
	/**
	 * starttimer cancels any existing Timer before scheduling a new one, so only one ticking task
	 * remains.
	 */
	static Timer timer = null;
	static Timer flasherTimer = null;
	/**
	 * Holds the most recently created instance; the static timer helpers and the delayed runnables
	 * in startmeditation use it.
	 */
	static Context context;
	static LinearLayout ll;

	Dialog dialog;
	TextView v1, v2;
	private SessionManager session;
	Boolean Requests;
	TelephonyManager telephonyManager;
	static String date, time;
	private PendingIntent alarmIntent;
	private AlarmManager alarmMgr;

	@Override
	protected void onStart() {
		super.onStart();
		// Registered while visible and unregistered in onStop, so "sittings" broadcasts only
		// switch screens while the activity is on screen.
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mMessageReceiver, new IntentFilter("sittings"));
		// Set to 0 before the sync service starts; onDestroy sets it back to 1.
		SyncWithServer.flag = 0;
		syncIntent = new Intent(this, SyncWithServer.class);
		startService(syncIntent);

		// Set true on every start and false in onDestroy; this relies on onCreate having created
		// editor earlier.
		editor.putBoolean(Constant.APPLICATION_CLOSED, true);
		editor.commit();
	}

	@Override
	protected void onStop() {
		super.onStop();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				mMessageReceiver);
	}

	@Override
	protected void onDestroy() {
		// meditationStarted was registered in onCreate, so it is removed here rather than in
		// onStop and keeps working while the activity is in the background.
		SyncWithServer.flag = 1;
		LocalBroadcastManager.getInstance(this).unregisterReceiver(meditationStarted);
		editor.putBoolean(Constant.APPLICATION_CLOSED, false);
		editor.commit();
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.split_main);
		context = DashBoardActivity.this;
		session = new SessionManager(context);

		// Stays registered from creation until onDestroy, so a meditation start is handled even
		// while the activity is stopped.
		LocalBroadcastManager.getInstance(this).registerReceiver(
				meditationStarted,
				new IntentFilter(Constant.MEDITATION_STARTED));

		long Tim = System.currentTimeMillis();

		boolean CallDetect = false;
		int count = 0;
		// Scans every running service and stops at the first CallDetectService it finds. The
		// service is started only when none is found, so repeated creation does not start it
		// again.
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			count++;
			if (CallDetectService.class.getName().equals(
					service.service.getClassName())) {
				CallDetect = true;
				DeBug.ShowToast(getApplicationContext(), "CallDetectService No " + count);
			}
			if (CallDetect == true) {
				break;
			}
		}
		if (CallDetect == false) {
			Intent intentCallDetectService = new Intent(getBaseContext(),
					CallDetectService.class);
			startService(intentCallDetectService);
		}

		// MODE_MULTI_PROCESS is requested from API 11 on, so the same file can be read across
		// processes.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			settings = getSharedPreferences(PREFS_NAME,
					Context.MODE_MULTI_PROCESS);
		} else {
			// Compatibility mode, for backward compatibility with
			// pre-Honeycomb
			settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		}

		// Must exist before anything below writes preferences, including starttimer and the
		// dialogs.
		editor = settings.edit();

		ll = (LinearLayout) findViewById(R.id.ll);
		ll.setVisibility(View.GONE);
		Intent intent = getIntent();
		percertorId = intent.getStringExtra("perceptorId");
		page = intent.getIntExtra("pageNo", 0);

		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mToolbar.setTitleTextColor(Color.parseColor("#FFFFFF"));
		DeBug.ShowLog("Data", "PerceptorId : " + percertorId);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		drawerFragment = (FragmentDrawer) getSupportFragmentManager()
				.findFragmentById(R.id.fragment_navigation_drawer);
		drawerFragment.setUp(R.id.fragment_navigation_drawer,
				(DrawerLayout) findViewById(R.id.drawer_layout), mToolbar);
		drawerFragment.setDrawerListener(this);
		// The role defaults to ABHYSSI when none is stored. A non-empty stored id runs
		// checkGCM(1), which marks a non-prefect as unavailable and starts GCM registration.
		Login.iStudId = settings.getString("iStudId", "");
		Login.rollId = settings.getInt("ROLE_ID", Constant.ABHYSSI);

		if (!TextUtils.isEmpty(Login.iStudId)) {
			new checkGCM().execute(1);
		}

		int status = settings.getInt("sittings status", -1);

		// Non-prefects get the label text, and seekers with isFinal == 1 get the registration
		// prompt. pos is reset to the home position.
		if (Login.rollId != Constant.PREFECT) {
			v2 = (TextView) findViewById(R.id.v2);
			int isFinal = settings.getInt("isFinal", -1);
			if (Login.rollId == Constant.SEEKER && isFinal == 1) {
				showRegisterAbhyasiDialog();
			}

			if (Login.rollId == Constant.SEEKER) {
				v2.setText("Meditate with a Heartfulness trainer");
			} else {
				v2.setText("Meditate with a Trainer");
			}

			pos = 0;
		}

		Requests = false;

		// Rebuilds the counter from the time elapsed since exitTime. Example: 125 s elapsed gives
		// minutes 2 and seconds 5. Exactly 60 s gives minutes 0 and seconds 60; the first timer
		// tick then rolls this over to 01:00.
		if (status == 0) { // on going
			long exitTime = settings.getLong("exitTime", -1);
			long timeNow = System.currentTimeMillis();

			if (exitTime != -1) {
				int secs = (int) ((timeNow - exitTime) / 1000);
				if (secs > 60) {
					minutes = secs / 60;
					seconds = secs % 60;
				} else {
					minutes = 0;
					seconds = secs;
				}

				starttimer(DashBoardActivity.this, 0);
			}

			// These are the ongoing-meditation positions in displayView: 2 for prefects, 1 for
			// everyone else.
			if (Login.rollId == Constant.PREFECT) {
				page = 2;
			} else {
				page = 1;
			}

		}

		TimerFragment.mFragment = null;
		displayView(page);
	}

	/**
	 * A positive answer passes the stored requestId (empty if none is stored) to
	 * AbhyasiRegistration; a negative answer only closes the dialog.
	 */
	public void showRegisterAbhyasiDialog() {
		new AlertDialog.Builder(this)
				.setTitle("Register on Heartfulness")
				.setMessage(
						"Your introduction to Heartfulness meditation has been completed.\n Click OK to register as an Abhyasi or CANCEL to continue as a Seeker.")

				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								String requestId = settings.getString(
										"requestId", "");
								Intent rengIntent = new Intent(
										DashBoardActivity.this,
										AbhyasiRegistration.class);
								rengIntent.putExtra("requestId", requestId);
								startActivity(rengIntent);
							}
						})
				.setNegativeButton(android.R.string.no,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
	}

	@Override
	public void onDrawerItemSelected(View view, int position) {
		pos = position;
		displayView(position);
		// Cleared on every drawer selection, after the new view has been shown.
		Constant.isRunning = false;
	}

	/**
	 * Maps a drawer position to a page. Prefects have an extra first entry (requests), so their
	 * later entries sit one position higher: Seek Meditation is at 0 for others and 1 for
	 * prefects, and Logout is at 7 and 8. Positions that start an activity leave fragment null, so
	 * the container and the toolbar title stay unchanged.
	 */
	private void displayView(int position) {

		Fragment fragment = null;
		String title = getString(R.string.app_name);
		// Becomes true only when the prefect requests page is shown.
		Requests = false;
		pos = position;
		DeBug.ShowLog("WhatIs", "" + position);
		switch (position) {

		case 0:
			if (Login.rollId == Constant.PREFECT) {
				fragment = new PrefectRequestsFragment();
				ll.setVisibility(View.GONE);
				title = "Conduct Meditation";
				Requests = true;
			} else {
				// This local ll looks up the same view id as the static field, so the visibility
				// change has the same effect.
				LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
				ll.setVisibility(View.VISIBLE);
				fragment = new YogicFragment();
				title = "Seek Meditation";
			}
			break;

		case 1:
			if (Login.rollId == Constant.PREFECT) {
				LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
				ll.setVisibility(View.VISIBLE);
				fragment = new YogicFragment();
				title = "Seek Meditation";

			} else {
				LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
				ll.setVisibility(View.GONE);
				fragment = TimerFragment.getInstance();

				title = "Ongoing Meditation";
			}

			break;

		case 2:
			if (Login.rollId == Constant.PREFECT) {
				LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
				ll.setVisibility(View.GONE);
				fragment = TimerFragment.getInstance();

				title = "Ongoing Meditation";

			} else {
				title = "Relaxation";
				Intent in = new Intent(DashBoardActivity.this,
						RelaxActivity.class);
				startActivity(in);
			}

			break;

		case 3:
			if (Login.rollId == Constant.PREFECT) {

				title = "Relaxation";
				Intent in = new Intent(DashBoardActivity.this,
						RelaxActivity.class);
				startActivity(in);
			} else {
				title = "Unwind";
				Intent in = new Intent(DashBoardActivity.this, Unwind.class);
				startActivity(in);
			}

			break;
		case 4:
			if (Login.rollId == Constant.PREFECT) {
				title = "Unwind";
				Intent in = new Intent(DashBoardActivity.this, Unwind.class);
				startActivity(in);
			} else {
				LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
				ll.setVisibility(View.GONE);
				fragment = new DonateFragment();
				title = "Donation";
			}

			break;
		case 5:
			if (Login.rollId == Constant.ABHYSSI) {
				Intent in = new Intent(DashBoardActivity.this,
						ProfileActivity.class);
				in.putExtra("from", 1);
				startActivity(in);
				title = "Profile";
			} else if (Login.rollId == Constant.SEEKER) {
				// Seekers at position 5 open Steps and finish this activity.
				Intent in = new Intent(DashBoardActivity.this,
						Steps.class);
				startActivity(in);
				finish();
				title = "Steps";
			} else {
				LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
				ll.setVisibility(View.GONE);
				fragment = new DonateFragment();
				title = "Donation";
			}

			break;
		case 6:
			if (Login.rollId == Constant.PREFECT) {
				Intent in = new Intent(DashBoardActivity.this,
						ProfileActivity.class);
				in.putExtra("from", 1);
				startActivity(in);
				title = "Profile";
			} else {
				LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
				ll.setVisibility(View.GONE);
				fragment = new HelpFragment();
				title = "Help";
			}
			break;
		case 7:
			if (Login.rollId == Constant.PREFECT) {
				LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
				ll.setVisibility(View.GONE);
				fragment = new HelpFragment();
				title = "Help";

			} else {
				title = "Logout";
				showLogoutDialog();
			}

			break;
		// Position 8 logs out for every role, although only the prefect list reaches it.
		case 8:
			title = "Logout";
			showLogoutDialog();
			break;
		default:
			break;
		}

		if (fragment != null) {

			FragmentManager fragmentManager = getSupportFragmentManager();

			getSupportActionBar().setTitle(title);

			Fragment myFragment = fragmentManager
					.findFragmentByTag("sittings");
			// When the visible fragment tagged "sittings" is already a TimerFragment and a
			// TimerFragment is requested again, the replace is skipped, so the ongoing screen is
			// not rebuilt.
			if (myFragment != null && myFragment instanceof TimerFragment
					&& myFragment.isVisible() == true
					&& fragment instanceof TimerFragment == true) {
				// already selected don't do anything.
				return;
			} else {
				FragmentTransaction fragmentTransaction = fragmentManager
						.beginTransaction();
				// Every fragment is added under the same "sittings" tag, so the lookup above
				// always finds the current page.
				fragmentTransaction.replace(R.id.container_body, fragment,
						"sittings");
				fragmentTransaction.commit();
				return;
			}

		}
	}

	/**
	 * Refuses logout within 10 minutes of a request. Example: RequestTime T with requestSent 1
	 * blocks the logout until T + 600000 ms has passed.
	 */
	private boolean canLogout() {
		boolean isAllset = true;
		long requestedTime = settings.getLong("RequestTime", 0);
		requestedTime = requestedTime + (10 * 60 * 1000);
		if (settings.getInt("requestSent", 0) == 1
				&& requestedTime > System.currentTimeMillis()) {
			isAllset = false;
			Toast.makeText(
					DashBoardActivity.this,
					"You just requested for meditation session,"
							+ "\nYou can not logout!", Toast.LENGTH_SHORT)
					.show();
		}
		return isAllset;
	}

	@Override
	public void onBackPressed() {
		// From any page other than home, Back returns to position 0 instead of leaving.
		if (pos == 0) {
			finish();
		} else {
			displayView(0);
		}

	}

	private void showLogoutDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.create();
		alert.setTitle("Logout");
		alert.setMessage("Are you Sure you want to logout?");
		alert.setCancelable(true);
		// The network check comes first; with a connection, islogInStatus allows checkGCM(2) to
		// call the server, and onPostExecute acts on the reply.
		alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (Utility.isConnected(context)) {
					islogInStatus = true;
					new checkGCM().execute(2);
				} else {
					Utility.noInternetToast(context);
				}
			}
		});

		// Setting Negative "NO" Button
		alert.setNegativeButton("No", null);
		alert.show();
	}

	/**
	 * Gates the server logout call in checkGCM and is reset after a "1" reply; inProgress is not
	 * read in this class.
	 */
	boolean islogInStatus = false;
	boolean inProgress = false;

	/**
	 * When islogin is 0, the request goes to SIGN_OUT_URL with an extra scope; any other value
	 * uses OAUTH_URL. Both URLs are built from the GetAccessToken fields. The call in this class
	 * passes 0.
	 */
	public void loginsrcm(Context context, int islogin) {
		final GetAccessToken oauth = new GetAccessToken(true);

		auth_dialog = new Dialog(context);
		auth_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		auth_dialog.setContentView(R.layout.auth_dialog);
		auth_dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		web = (WebView) auth_dialog.findViewById(R.id.webv);
		web.getSettings().setJavaScriptEnabled(true);

		String Url = oauth.OAUTH_URL + "?state="
				+ oauth.random_state_string
				+ "&response_type=code&client_id=" + oauth.CLIENT_ID
				+ "&redirect_uri=" + oauth.REDIRECT_URI;

		if (islogin == 0) {
			Url = oauth.SIGN_OUT_URL + "?state="
					+ oauth.random_state_string
					+ "&response_type=code&client_id=" + oauth.CLIENT_ID
					+ "&redirect_uri=" + oauth.REDIRECT_URI
					+ "&scope=uber_user_create dummy_scope";
		}
		web.loadUrl(Url);
		// Each finished page load is classified by its URL, in this order: a first "code=" URL
		// stores the code and sets RESULT_OK; "error=access_denied" sets RESULT_CANCELED. Any
		// other URL without "/o/authorize" counts as signed out.
		web.setWebViewClient(new WebViewClient() {
			// Makes sure the code is captured and stored only once per dialog.
			boolean authComplete = false;
			Intent resultIntent = new Intent();
			String authCode;

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				DeBug.ShowLog("TAG", "" + url);

				if (url.contains("code=") && authComplete != true) {
					Uri uri = Uri.parse(url);
					authCode = uri.getQueryParameter("code");
					DeBug.ShowLog("", "CODE : " + authCode);
					authComplete = true;
					resultIntent.putExtra("code", authCode);

					setResult(Activity.RESULT_OK, resultIntent);

					editor.putString("Code", authCode);

					editor.commit();

					auth_dialog.dismiss();

				} else if (url.contains("error=access_denied")) {
					DeBug.ShowLog("", "ACCESS_DENIED_HERE");
					resultIntent.putExtra("code", authCode);
					authComplete = true;
					setResult(Activity.RESULT_CANCELED, resultIntent);
					Toast.makeText(getApplicationContext(), "Error Occured",
							Toast.LENGTH_SHORT).show();

					auth_dialog.dismiss();
				} else if (!url.contains("/o/authorize")) {
					authComplete = true;
					editor.putString("Code", "");
					auth_dialog.dismiss();
					editor.putString("iStudId", "");
					editor.commit();
					
					NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					
					for (int i = 0; i < CallHelper.notilist.size(); i++) {
						mNotificationManager
								.cancel(CallHelper.notilist
										.get(i));
					}
					CallHelper.notilist.clear();
					session.logoutUser();
					finish();
				}
			}

			// A nested copy of the flow above, declared inside the client; its sign-out branch
			// clears the code and id and finishes, without cancelling notifications or logging the
			// session out.
			public void loginsrcm(Context context, int islogin) {
				final GetAccessToken oauth = new GetAccessToken(true);

				auth_dialog = new Dialog(context);
				auth_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				auth_dialog.setContentView(R.layout.auth_dialog);
				auth_dialog.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				web = (WebView) auth_dialog.findViewById(R.id.webv);
				web.getSettings().setJavaScriptEnabled(true);

				String Url = oauth.OAUTH_URL + "?state="
						+ oauth.random_state_string
						+ "&response_type=code&client_id=" + oauth.CLIENT_ID
						+ "&redirect_uri=" + oauth.REDIRECT_URI;

				if (islogin == 0) {
					Url = oauth.SIGN_OUT_URL + "?state="
							+ oauth.random_state_string
							+ "&response_type=code&client_id=" + oauth.CLIENT_ID
							+ "&redirect_uri=" + oauth.REDIRECT_URI
							+ "&scope=uber_user_create dummy_scope";
				}
				web.loadUrl(Url);
				web.setWebViewClient(new WebViewClient() {
					boolean authComplete = false;
					Intent resultIntent = new Intent();
					String authCode;

					@Override
					public void onPageStarted(WebView view, String url, Bitmap favicon) {
						super.onPageStarted(view, url, favicon);
					}

					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);

						DeBug.ShowLog("TAG", "" + url);

						if (url.contains("code=") && authComplete != true) {
							Uri uri = Uri.parse(url);
							authCode = uri.getQueryParameter("code");
							DeBug.ShowLog("", "CODE : " + authCode);
							authComplete = true;
							resultIntent.putExtra("code", authCode);

							setResult(Activity.RESULT_OK, resultIntent);

							editor.putString("Code", authCode);

							editor.commit();

							auth_dialog.dismiss();

						} else if (url.contains("error=access_denied")) {
							DeBug.ShowLog("", "ACCESS_DENIED_HERE");
							resultIntent.putExtra("code", authCode);
							authComplete = true;
							setResult(Activity.RESULT_CANCELED, resultIntent);
							Toast.makeText(getApplicationContext(), "Error Occured",
									Toast.LENGTH_SHORT).show();

							auth_dialog.dismiss();
						} else if (!url.contains("/o/authorize")) {
							authComplete = true;
							editor.putString("Code", "");
							auth_dialog.dismiss();
							editor.putString("iStudId", "");
							editor.commit();
							finish();
						}
					}

				});
				auth_dialog.show();
				auth_dialog.setTitle("Srcm");
				auth_dialog.setCancelable(true);
			}

		});
		// Shown after the client is attached, so every page load, the first one included, passes
		// through onPageFinished.
		auth_dialog.show();
		auth_dialog.setTitle("Srcm");
		auth_dialog.setCancelable(true);
	}

	@Override
	public void hide() {
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
		ll.setVisibility(View.GONE);
		int pageToSwitch = 1;
		if (Login.rollId == Constant.PREFECT) {
			pageToSwitch = 2;
		}
		displayView(pageToSwitch);

		FragmentDrawer.refreshRecycleView();
	}

	/**
	 * The tag only appears in the log. The task runs on the Timer's own thread, first immediately
	 * and then every 1000 ms. Each tick rolls the counter over and sends a broadcast chosen by the
	 * stored sitting status. Statuses other than -1 and 0 send nothing, but seconds still
	 * increases.
	 */
	public static synchronized void starttimer(final Context context, long tag) {

		editor = settings.edit();
		if (timer == null) {
			timer = new Timer();
			DeBug.ShowLog("TIMERRR", tag + " stoped Start " + seconds);
		} else {
			timer.cancel();
			timer.purge();
			timer = null;

			timer = new Timer();
			DeBug.ShowLog("TIMERRR", tag + " started Start " + seconds);
		}

		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				DeBug.ShowLog("TIMERRR", " Start " + seconds);

				// Rollover example: seconds 60 and minutes 4 become seconds 0 and minutes 5 before
				// the tick's increment makes seconds 1.
				if (seconds >= 60) {
					seconds = 0;
					minutes++;
				}
				int sittingStatus = settings.getInt("sittings status", -1);
				Intent intent = null;
				if (sittingStatus == -1) {
					YogicFragment.progressCounter++;
					intent = new Intent("timerYogic");
				} else if (sittingStatus == 0) {
					// sets the timer while meditation is ongoing

					intent = new Intent("timer");
				}

				// intent stays null for any other status, so the send is limited to the two
				// statuses that built one.
				if (sittingStatus == 0 || sittingStatus == -1) {
					LocalBroadcastManager.getInstance(context).sendBroadcast(
							intent);
				}

				seconds++;

			}
		}, 0, 1000);
	}

	public static int getInc() {
		// Integer percentage of the current minute: 30 s gives 50, and 59 s gives 98.
		return (seconds * 100 / 60);
	}

	/**
	 * Does nothing when no timer is running; otherwise it zeroes the counters and sends one last
	 * "timer" broadcast.
	 */
	public synchronized static void stoptimer(Context context) {
		if (timer != null) {
			DeBug.ShowLog("TIMERRR", "Stop " + seconds);
			timer.cancel();
			timer.purge();
			timer = null;
			seconds = 0;
			minutes = 0;
			Intent intent = new Intent("timer");
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		}

	}

	/**
	 * Uses the same replace-then-schedule pattern as starttimer, but sends "timer" every second
	 * whatever the sitting status.
	 */
	public static synchronized void startflasher(final Context context) {

		if (flasherTimer == null) {
			flasherTimer = new Timer();
		} else {
			flasherTimer.cancel();
			flasherTimer.purge();
			flasherTimer = null;

			flasherTimer = new Timer();
		}

		flasherTimer.schedule(new TimerTask() {
			@Override
			public void run() {

				int sittingStatus = settings.getInt("sittings status", -1);
				Intent intent = new Intent("timer");

				LocalBroadcastManager.getInstance(context).sendBroadcast(
						intent);

			}
		}, 0, 1000);
	}

	public synchronized static void stopflasher(Context context) {
		if (flasherTimer != null) {

			flasherTimer.cancel();
			flasherTimer.purge();
			flasherTimer = null;
			Intent intent = new Intent("timer");
			LocalBroadcastManager.getInstance(context).sendBroadcast(
					intent);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// A stored status of 0 puts the ongoing page back on screen each time the activity
		// resumes.
		int sittingStatus = settings.getInt("sittings status", -1);
		if (sittingStatus == 0) { // sets screen as on going
			hide();
		}
	}

	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Get extra data included in the Intent
			String message = intent.getStringExtra("message");
			data = intent.getIntExtra("whichdata", 0);
			// A missing extra defaults to 0, so an intent without "whichdata" also switches to the
			// ongoing page.
			if (data == 0 || data == 1) {

				pos = 1;
				hide();

			}

		}
	};

	private BroadcastReceiver meditationStarted = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			startmeditation();
		}
	};

	/**
	 * The get-ready dialog appears at once, and the main work runs on the main thread 16000 ms
	 * later. An exception there is printed, and the CallHelper.SO call is still scheduled 2000 ms
	 * after it.
	 */
	private void startmeditation() {
		showGetReadyDialog(context);

		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {

				try {
					CallHelper.playStartAndStop(context, true);
					// Stored so a later onCreate can rebuild the counter from the elapsed time.
					editor.putLong("exitTime",
							System.currentTimeMillis());
					editor.commit();
					// starttimer does not reset the counters, so stoptimer runs first to start the
					// sitting at 00:00.
					stoptimer(context);
					starttimer(context, System.currentTimeMillis());
					setAlarmToStopSitting();

					if (Login.rollId == Constant.PREFECT) {
						displayView(2); // go to Ongoing Meditation Screen
					} else {
						displayView(1);
					}

				} catch (Exception ex) {
					ex.printStackTrace();
				}
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					@Override
					public void run() {
						CallHelper.SO(context, 1);
					}
				}, 2000);
			}
		}, 16000);
	}

	/**
	 * Both branches use the same PendingIntent (request code 0, no flags), so each call replaces
	 * any earlier alarm. The delay is 1740000 ms (29 min) when MASTER_TIMEOUT is set and 3540000
	 * ms (59 min) otherwise. The elapsed clock counts device sleep, and the WAKEUP type wakes the
	 * device when the alarm fires.
	 */
	private void setAlarmToStopSitting() {
		alarmMgr = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, SittingStopAlarmReceiver.class);
		alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

		if (settings.getBoolean(Constant.MASTER_TIMEOUT, false)) {
			alarmMgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
					SystemClock.elapsedRealtime()
							+ (1740000L), alarmIntent);
		} else {
			alarmMgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
					SystemClock.elapsedRealtime()
							+ (3540000L), alarmIntent);
		}
	}

	/**
	 * Builds a zero-padded mm:ss string; minutes 3 and seconds 7 give "03:07". The limit check
	 * runs only on a call that finds seconds at 60 or more. With MASTER_TIMEOUT set and minutes at
	 * 26 or more, it sends a fixed message through CallHelper.decodeMessage, resets minutes and
	 * clears the flag. Without MASTER_TIMEOUT, the same happens at 55 minutes.
	 */
	public final static String gettime() {
		if (seconds >= 60) {
			seconds = 0;
			minutes++;
			if (settings.getBoolean(Constant.MASTER_TIMEOUT, false)) {
				if (minutes >= 26) {
					CallHelper.decodeMessage(
							context,
							"GBox set as UP2 5698$1$"
									+ Utils_DateTime.getCurrentDateTime()
									+ "$30 minutes over.~$");

					minutes = 0;
					editor.putBoolean(Constant.MASTER_TIMEOUT, false);
					editor.commit();
				}
			} else {
				if (minutes >= 55) {
					CallHelper.decodeMessage(
							context,
							"GBox set as UP2 5698$1$"
									+ Utils_DateTime.getCurrentDateTime()
									+ "$60 minutes over.~$");
					minutes = 0;
				}
			}
		}

		String ss = "" + seconds;
		String mm = "" + minutes;

		if (seconds < 10) {
			ss = "0" + seconds;
		}

		if (minutes < 10) {
			mm = "0" + minutes;
		}
		return mm + ":" + ss;
	}

	private static void showGetReadyDialog(Context context) {
		GetReadyDialog dialog = new GetReadyDialog(context);
		dialog.show();
	}

	/**
	 * Parameter 1 marks the user unavailable and starts GCM registration; parameter 2 also
	 * requests a server logout. Only parameter 2 produces a result for onPostExecute.
	 */
	private class checkGCM extends AsyncTask<Integer, Void, String> {

		int isForGCM = 1;
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(Integer... param) {
			String result=null;
			isForGCM = param[0];
			

			// Every run for a non-prefect posts isAvailable 0 under the stored id and reloads the
			// role from preferences before the mode-specific step.
			if (Login.rollId != Constant.PREFECT) {
				RestApiCall mRestApiCall = new RestApiCall(context);
				PrefectAvailableModel pModel = new PrefectAvailableModel();
				pModel.setPreceptorAppId(settings.getString("iStudId", ""));

				Login.rollId = settings.getInt("ROLE_ID", Constant.ABHYSSI);

				pModel.setIsAvailable(0);
				mRestApiCall.setPrefectAvailable(
						(App) DashBoardActivity.this.getApplication(), pModel);
			}

			if (isForGCM == 2) {

				if (islogInStatus) {
					RestApiCall mRestApiCall = new RestApiCall(
							DashBoardActivity.this);
					// The server reply string is returned unchanged; it stays null when
					// islogInStatus is false.
					result = mRestApiCall.updateLoginStatus(
							(App) DashBoardActivity.this.getApplication(), Login.iStudId,
							"0");
				}
			} else if (isForGCM == 1) {
				// Starts GcmServerIntentService with the registration sequence and an empty
				// "regkeyGCM" extra.
				Intent msgIntent = new Intent(context,
						GcmServerIntentService.class);
				Bundle b = new Bundle();
				msgIntent.putExtra(Constant.GCM_SEQUENCE, Constant.GCM_REGISTRATION);
				msgIntent.putExtra("regkeyGCM", "");
				msgIntent.putExtras(b);
				startService(msgIntent);
			}
			

			return result;

		}

		@Override
		protected void onPostExecute(String result) {

			// Acts only in logout mode: "1" opens the sign-out WebView and clears the flag, and
			// "2" means a request is pending. Any other reply, including null or empty, shows a
			// retry toast.
			if (isForGCM == 2) {
				if (!TextUtils.isEmpty(result)) {

					if (result
							.equals("1")) {
						loginsrcm(DashBoardActivity.this, 0);
						islogInStatus = false;
					} else if (result
							.equals("2")) {
						Toast.makeText(DashBoardActivity.this,
								"You just requested for Meditation,"
										+ "\nYou can not logout!",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(
								DashBoardActivity.this,
								"Error logout ," + " Please try later!",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(DashBoardActivity.this,
							"Error logout ," + " Please try later!",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
		

	}
}
