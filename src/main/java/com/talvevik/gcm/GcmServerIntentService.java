/*
 * Handles two server tasks on the IntentService worker thread, chosen by the GCM_SEQUENCE extra.
 * Registration obtains an instance ID token, sends it to the server, and stores a registered flag
 * in preferences on success. The message branch fetches the pending message, splits it into an id
 * and a body at "GBox", and stores both. It then calls ACKtoGCM, which acknowledges the id and
 * passes the body to CallHelper.decodeMessage on a new thread. State is shared through static
 * CallHelper.Ds.structGCM fields and the static editor, which onHandleIntent sets before ACKtoGCM
 * uses it.
 */
package com.talvevik.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.talvevik.activity.App;
import com.talvevik.activity.Login;
import com.talvevik.model.GCMRegnModel;
import com.talvevik.util.CallHelper;
import com.talvevik.util.Constant;
import com.talvevik.util.DeBug;
import com.talvevik.util.RestApiCall;

import java.io.IOException;

public class GcmServerIntentService extends IntentService {

    protected static final String PREFS_NAME = "MyPrefsFile";
    public static SharedPreferences.Editor editor;
    public SharedPreferences settings;

    public GcmServerIntentService(String name) {
        super(name);
    }

    /**
     * The system creates services through a no-argument constructor, and this one supplies the
     * worker thread name.
     */
    public GcmServerIntentService() {
        super("GcmServerIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Callers must supply extras. GCMIntentService puts GCM_SEQUENCE, and a missing key makes
        // getInt return 0.
        Bundle bundle = intent.getExtras();
        App app = (App) getApplication();

        int seq = bundle.getInt(Constant.GCM_SEQUENCE);

        String GcmKey = "";

        settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = settings.edit();
        // Refreshes the shared student id from preferences, or an empty string if none was stored.
        // Both branches send this id to the server.
        Login.iStudId = settings.getString("iStudId", "");

        RestApiCall mRestApiCall = new RestApiCall(this);

        if (seq == Constant.GCM_REGISTRATION) {
            // Register this device's GCM token with the server

            InstanceID instanceID = InstanceID.getInstance(this);
            try {
                // A blocking network call. If it fails, the method returns without contacting the
                // server or changing the registered flag.
                GcmKey = instanceID.getToken(Constant.SENDER_ID, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }

            GCMRegnModel gcmModel = new GCMRegnModel();
            gcmModel.setAppId(Login.iStudId);
            gcmModel.setGCMId(GcmKey);
            gcmModel.setGCMSenderID(Constant.SENDER_ID);
            gcmModel.setIsAndroid(1);

            String result = mRestApiCall.sendGCMRegId(app, gcmModel);

            if (result != null) {
                // The result is parsed as an integer, and any value other than -1 marks the phone
                // as registered. A null result leaves the flag unchanged.
                if (Integer.parseInt(result) != -1) {
                    CallHelper.Ds.structGCM.bGCMPhoneRegisteredOnServer = true;
                    editor.putBoolean("structGCM.bGCMPhoneRegisteredOnServer", CallHelper.Ds.structGCM.bGCMPhoneRegisteredOnServer);
                    editor.commit();
                }
            }
        } else if (seq == Constant.GCM_MESSAGE) {
            // Fetching is skipped while CallHelper reports a sync with the server in progress.
            if (!CallHelper.syncingWithServer) {

                String MSG = mRestApiCall.getPendingSmS(app, Login.iStudId);
                DeBug.ShowLog("MSG", "responce  " + MSG);

                if (!TextUtils.isEmpty(MSG)) {
                    if (MSG.contains("GBox")) {
                        // The response is the message id followed by the body starting at "GBox"
                        String Body = MSG.substring(MSG.indexOf("GBox"), MSG.length());
                        String MSGId = MSG.substring(0, MSG.indexOf("GBox"));

                        DeBug.ShowLog(GCMIntentService.class.getSimpleName(), "" + Body);
                        DeBug.ShowLog(GCMIntentService.class.getSimpleName(), "" + MSGId);

                        CallHelper.Ds.structGCM.stMessage = Body;
                        CallHelper.Ds.structGCM.stMessageId = MSGId;
                        editor.putString("structGCM.stMessage", CallHelper.Ds.structGCM.stMessage);
                        editor.putString("structGCM.stMessageId", CallHelper.Ds.structGCM.stMessageId);

                        // bAlreadyRunning is true only while ACKtoGCM runs, so a second call is
                        // not started during one in progress.
                        if (!CallHelper.Ds.structGCM.bAlreadyRunning) {
                            ACKtoGCM(this, app);
                        }

                        editor.commit();
                    }
                }
            }
        }
    }

    /**
     * Sends an acknowledgement for the stored message id, then decodes the stored body whether or
     * not the acknowledgement succeeded. bCheckGCMACK becomes false after a successful reply and
     * true after a null or -1 reply, and is then persisted.
     */
    public static void ACKtoGCM(final Context ctx, final App app) {

        CallHelper.Ds.structGCM.bAlreadyRunning = true;
        RestApiCall mRestApiCall = new RestApiCall(ctx);

        String result = mRestApiCall.sendACKGCM(app,
                CallHelper.Ds.structGCM.stMessageId);

        if (result != null && Integer.parseInt(result) != -1) {
            CallHelper.Ds.structGCM.bCheckGCMACK = false;
            // Decoding runs on its own thread, so the flag update and commit below do not wait for
            // it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    CallHelper.decodeMessage(ctx,
                            CallHelper.Ds.structGCM.stMessage);
                }
            }).start();

            DeBug.ShowLog("callURLGCM",
                    "responce of  " + CallHelper.Ds.structGCM.stMessageId + " = -48");

        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    CallHelper.decodeMessage(ctx,
                            CallHelper.Ds.structGCM.stMessage);
                }
            }).start();

            DeBug.ShowLog("callURLGCM", "responce of IOException "
                    + CallHelper.Ds.structGCM.stMessage + " = -48");

            CallHelper.Ds.structGCM.bCheckGCMACK = true;
        }

        editor.putBoolean("structGCM.bCheckGCMACK",
                CallHelper.Ds.structGCM.bCheckGCMACK);

        editor.commit();
        // Cleared only after the commit, which lets a later message start another acknowledgement.
        CallHelper.Ds.structGCM.bAlreadyRunning = false;
    }
}
