package com.talvevik.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.text.TextUtils;

import com.talvevik.activity.App;
import com.talvevik.gcm.GcmServerIntentService;
import com.talvevik.util.CallHelper;
import com.talvevik.util.DeBug;
import com.talvevik.util.RestApiCall;

/*
 * SyncWithServer fetches the pending messages from the server every few seconds
 * while flag is 0 (the dashboard is open) and stops itself once flag is 1.
 */
public class SyncWithServer extends Service {

    private static final String TAG = SyncWithServer.class.getSimpleName();
    protected static final String PREFS_NAME = "MyPrefsFile";
    private static final long SYNC_INTERVAL = 5000;

    /**
     * volatile, so the sync thread sees a change made on another thread. Any value other than 0
     * ends the loop, not only 1.
     */
    public static volatile int flag = 0;
    public SharedPreferences settings;

    Thread syncThread;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start while the loop thread is alive does not begin a second loop.
        if (syncThread == null || !syncThread.isAlive()) {
            syncThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    syncWithServer();
                    // Runs once the loop has ended, because flag changed or the thread was
                    // interrupted.
                    stopSelf();
                }
            }, TAG);
            syncThread.start();
        }
        // The service is not recreated after being killed; someone must start it again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void syncWithServer() {
        App app = (App) getApplication();
        settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // flag is read once per round, so stopping can take up to one fetch plus 5 s.
        while (flag == 0) {
            String iStudId = settings.getString("iStudId", "");
            // Until a user id is stored, each round only sleeps.
            if (!TextUtils.isEmpty(iStudId)) {
                CallHelper.syncingWithServer = true;
                try {
                    RestApiCall mRestApiCall = new RestApiCall(this);
                    String MSG = mRestApiCall.getPendingSmS(app, iStudId);
                    // The id is everything before the first "GBox", so "12GBox hi" gives id "12"
                    // and message "GBox hi".
                    if (!TextUtils.isEmpty(MSG) && MSG.contains("GBox")) {
                        // The response is the message id followed by the body starting at "GBox"
                        CallHelper.Ds.structGCM.stMessage = MSG.substring(MSG.indexOf("GBox"));
                        CallHelper.Ds.structGCM.stMessageId = MSG.substring(0, MSG.indexOf("GBox"));
                        DeBug.ShowLog(TAG, CallHelper.Ds.structGCM.stMessageId + " " + CallHelper.Ds.structGCM.stMessage);

                        // The editor is shared with GcmServerIntentService and is created here if
                        // that service has not made one yet.
                        if (GcmServerIntentService.editor == null) {
                            GcmServerIntentService.editor = settings.edit();
                        }
                        GcmServerIntentService.editor.putString("structGCM.stMessage", CallHelper.Ds.structGCM.stMessage);
                        GcmServerIntentService.editor.putString("structGCM.stMessageId", CallHelper.Ds.structGCM.stMessageId);

                        if (!CallHelper.Ds.structGCM.bAlreadyRunning) {
                            GcmServerIntentService.ACKtoGCM(this, app);
                        }
                        // The two strings are staged before ACKtoGCM and reach the prefs file only
                        // at this commit, whether or not ACKtoGCM ran.
                        GcmServerIntentService.editor.commit();
                    }
                } catch (Exception e) {
                    // A failed fetch is only printed, and the loop goes on to the next round.
                    e.printStackTrace();
                } finally {
                    CallHelper.syncingWithServer = false;
                }
            }
            try {
                Thread.sleep(SYNC_INTERVAL);
            } catch (InterruptedException e) {
                // An interrupt ends the loop, after which run() stops the service.
                break;
            }
        }
    }
}
