/*
 * Shows the splash layout for one second, then opens DashBoardActivity when a login id is stored
 * or Abhyasi_MainActivity otherwise, and finishes itself.
 */
package com.talvevik.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;

import com.talvevik.Helpers.SessionManager;
import com.talvevik.R;
import com.talvevik.seeker.Abhyasi_MainActivity;
import com.talvevik.util.Constant;

public class Splash extends Activity {

    // Splash screen timer
    private static int SPLASH_TIME_OUT = 1000;
    public static final String PREFS_NAME = "MyPrefsFile";
    SessionManager session;
    public static boolean inProgress = false;
    public SharedPreferences settings;
    public static SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Resets the shared inProgress flag each time the splash starts.
        inProgress = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            settings = getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS);
        } else {
            settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        session = new SessionManager(Splash.this);
        editor = settings.edit();

        // The delayed runnable reads settings when it fires rather than in onCreate, and fills
        // Login's static id and role for later screens. With no stored id it also clears
        // SessionManager's data after starting the main screen.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                Login.iStudId = settings.getString("iStudId", "");
                Login.rollId = settings.getInt("ROLE_ID", Constant.ABHYSSI);
                if (TextUtils.isEmpty(Login.iStudId)) {
                    Intent i = new Intent(Splash.this, Abhyasi_MainActivity.class);
                    startActivity(i);
                    new SessionManager(Splash.this).clearData();
                } else {
                    startActivity(new Intent(Splash.this, DashBoardActivity.class));
                }
                // close this activity
                finish();
            }
        }, SPLASH_TIME_OUT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating anything leaves the options menu empty.
        return true;
    }
}
