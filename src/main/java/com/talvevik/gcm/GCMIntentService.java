/*
 * Receives Google Cloud Messaging pushes and uses them only as a signal. A push with a non-empty
 * "message" value is logged and shown as a toast. It then starts GcmServerIntentService in its
 * GCM_MESSAGE mode, which fetches the pending message from the server.
 */
package com.talvevik.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.gcm.GcmListenerService;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.talvevik.util.Constant;
import com.talvevik.util.DeBug;

public class GCMIntentService extends GcmListenerService {

    static int workingIndex = 0;
    static String TAG1 = "GCM";
    private static final String TAG = "GCMIntentService";
    protected static final String PREFS_NAME = "MyPrefsFile";
    GoogleCloudMessaging gcm;
    public static SharedPreferences.Editor editor;
    public SharedPreferences settings;

    static Context ctx;
    static String Body;

    @Override
    public void onMessageReceived(String from, Bundle data) {
        String message = data.getString("message");
        DeBug.ShowLog(TAG, "From: " + from);
        DeBug.ShowLog(TAG, "Message: " + message);

        // Preferences, editor, context and body are refreshed on every push. The editor field is
        // public static, so other code sees the latest one.
        settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = settings.edit();
        ctx = getApplicationContext();
        Body = message;

        // A missing or empty "message" value ends handling here, and no server fetch is started.
        if (!TextUtils.isEmpty(Body)) {
            DeBug.ShowLog(TAG, "Received message:" + message);
            DeBug.ShowToast(getApplicationContext(), "" + Body);

            // Ask the server intent service to fetch the pending message
            Intent msgIntent = new Intent(ctx, GcmServerIntentService.class);
            Bundle b = new Bundle();

            // GCM_SEQUENCE selects which branch GcmServerIntentService runs. This one picks the
            // pending-message fetch.
            msgIntent.putExtra(Constant.GCM_SEQUENCE, Constant.GCM_MESSAGE);
            msgIntent.putExtra("regkeyGCM", "");
            msgIntent.putExtras(b);
            startService(msgIntent);
        }
    }

}
