package com.talvevik.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.talvevik.gcm.GcmServerIntentService;
import com.talvevik.util.Constant;

/*
 * OneMinuteTimerReceiver gets the one minute tick: for a logged in user it asks
 * GcmServerIntentService to fetch the pending message from the server.
 */
public class OneMinuteTimerReceiver extends BroadcastReceiver {

    protected static final String PREFS_NAME = "MyPrefsFile";
    public SharedPreferences settings;

    @Override
    public void onReceive(Context context, Intent intent) {
        settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String iStudId = settings.getString("iStudId", "");
        if (!TextUtils.isEmpty(iStudId)) {
            Intent msgIntent = new Intent(context, GcmServerIntentService.class);
            msgIntent.putExtra(Constant.GCM_SEQUENCE, Constant.GCM_MESSAGE);
            msgIntent.putExtra("regkeyGCM", "");
            context.startService(msgIntent);
        }
    }
}
