/*
 * Stores the logged-in user's session in a private SharedPreferences file: the profile and audio
 * profile as JSON strings, and a comma-wrapped list of app ids registered as abhyasi. clearData
 * and logoutUser wipe the session but carry that registration list over. logoutUser also removes
 * the login keys from RestApiCall's preferences before restarting at Abhyasi_MainActivity.
 */
package com.talvevik.Helpers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.talvevik.activity.Login;
import com.talvevik.model.AudioProfile;
import com.talvevik.seeker.Abhyasi_MainActivity;
import com.talvevik.util.RestApiCall;

/**
 * Keeps the session of the logged in user: profile, saved sound profile and
 * the seekers registered as abhyasi on this device.
 */
public class SessionManager {

    private static final String PREF_NAME = "TalvevikSession";
    private static final String KEY_PROFILE = "profile";
    private static final String KEY_AUDIO_PROFILE = "audioProfile";
    private static final String KEY_ABHYASI_REGISTERED = "abhyasiRegistered";

    private Context context;
    private SharedPreferences pref;

    public SessionManager(Context context) {
        this.context = context;
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void putProfile(String json) {
        pref.edit().putString(KEY_PROFILE, json).commit();
    }

    /**
     * Clears the session; the seekers registered as abhyasi on this device are kept.
     */
    public void clearData() {
        // Read before clear() so the list can be written back in the same commit.
        String registered = pref.getString(KEY_ABHYASI_REGISTERED, "");
        pref.edit().clear().putString(KEY_ABHYASI_REGISTERED, registered).commit();
    }

    /**
     * Clears the session and the login, then opens the start screen.
     */
    public void logoutUser() {
        clearData();
        SharedPreferences settings = context.getSharedPreferences(RestApiCall.PREFS_NAME, Context.MODE_MULTI_PROCESS);
        settings.edit()
                .remove("iStudId")
                .remove("ROLE_ID")
                .remove("Code")
                .remove("isFinal")
                .remove("available")
                .commit();
        // Resets the in-memory copy as well; removing the preference key leaves this static field
        // unchanged.
        Login.iStudId = "";

        Intent intent = new Intent(context, Abhyasi_MainActivity.class);
        // CLEAR_TASK together with NEW_TASK empties the back stack, so Back cannot return to the
        // logged-out user's screens; NEW_TASK also allows starting from a context that is not an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public boolean isAbhyasiRegistered(String appId) {
        // Ids are stored as ",A12,B7,", so wrapping the query in commas stops partial matches:
        // "A1" looks for ",A1," and is not found there.
        return pref.getString(KEY_ABHYASI_REGISTERED, "").contains("," + appId + ",");
    }

    public void setAbhyasiRegistered(String appId) {
        if (!isAbhyasiRegistered(appId)) {
            String registered = pref.getString(KEY_ABHYASI_REGISTERED, "");
            // The first id gets a leading comma: "" becomes ",A12,", and adding B7 then gives
            // ",A12,B7,".
            if (registered.length() == 0) {
                registered = ",";
            }
            pref.edit().putString(KEY_ABHYASI_REGISTERED, registered + appId + ",").commit();
        }
    }

    public AudioProfile getAudioProfile() {
        String json = pref.getString(KEY_AUDIO_PROFILE, null);
        // Returns null when no audio profile has been saved, so callers must handle that case.
        if (json == null) {
            return null;
        }
        return new Gson().fromJson(json, AudioProfile.class);
    }

    public void setAudioProfile(String json) {
        pref.edit().putString(KEY_AUDIO_PROFILE, json).commit();
    }
}
