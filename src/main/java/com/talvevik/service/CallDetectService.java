package com.talvevik.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.talvevik.reciever.OneMinuteTimerReceiver;
import com.talvevik.util.CallHelper;
import com.talvevik.util.DeBug;

/*
 * CallDetectService listens to the phone state while it runs: a call during a
 * meditation gets the microphone muted until the call ends. It also starts the
 * one minute repeating timer that fetches pending messages from the server.
 */
public class CallDetectService extends Service {

    /**
     * Only the phone state listener and the debug log use this tag.
     */
    private static final String TAG = CallDetectService.class.getSimpleName();
    protected static final String PREFS_NAME = "MyPrefsFile";

    public static AudioManager audioManager;
    public static SharedPreferences.Editor editor;
    public static PendingIntent pendingintent;
    public SharedPreferences settings;

    TelephonyManager telephonyManager;
    PhoneStateListener phoneStateListener;

    @Override
    public void onCreate() {
        super.onCreate();
        settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = settings.edit();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                DeBug.ShowLog(TAG, "Call state " + state);
                // Any state other than idle (ringing or off-hook) takes the else branch, and it
                // acts only while a meditation is going on.
                if (state == TelephonyManager.CALL_STATE_IDLE) {
                    // When the call ends and bMicroPhone is not set, nothing is done.
                    if (CallHelper.Ds.structPC.bMicroPhone) {
                        CallHelper.SI(0);
                        // The editor is the shared static one. Committing here writes any edits
                        // still pending on it to "MyPrefsFile".
                        editor.commit();
                    }
                } else if (isMeditationGoingOn()) {
                    CallHelper.SI(1);
                    editor.commit();
                }
            }
        };
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // onDestroy must unregister this same listener object, so it is kept in a field.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        startOneMinuteTimer();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // After the system kills the service it recreates it, and onCreate runs again and re-arms
        // the timer. The intent may then be null; it is not read.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    // A meditation is going on for the requester ("sittings status" 0) or for the preceptor conducting it
    private boolean isMeditationGoingOn() {
        // The default of -1 means a missing "sittings status" key never counts as a meditation.
        return settings.getInt("sittings status", -1) == 0
                || settings.getBoolean("sittingsStarted", false);
    }

    private void startOneMinuteTimer() {
        AlarmManager alarm = CallHelper.getAlarmManager(this);
        // pendingintent is static, so it outlives a service instance. Cancelling first leaves one
        // repeating alarm after a restart.
        if (pendingintent != null) {
            alarm.cancel(pendingintent);
        }
        Intent timerIntent = new Intent(this, OneMinuteTimerReceiver.class);
        // FLAG_IMMUTABLE exists only from API 23. Newer Android versions require the mutability to
        // be stated.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
        pendingintent = PendingIntent.getBroadcast(this, 0, timerIntent, flags);
        // The first broadcast fires now, then every 60,000 ms. RTC_WAKEUP wakes the device for
        // each one.
        alarm.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 1000 * 60, pendingintent);
    }
}
