/*
 * Saves the photo at the "imagepath" URL to files/profile.jpg through
 * ImageIntentService.downloadImage. It records the path in preferences only after a successful
 * download, so a failed download leaves any earlier stored path in place.
 */
package com.talvevik.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.File;

/*
 * ProfileImageIntentService downloads the user's profile photo (extra "imagepath",
 * its URL) and keeps the file's path in "profileImagePath" of MyPrefsFile.
 */
public class ProfileImageIntentService extends IntentService {

    protected static final String PREFS_NAME = "MyPrefsFile";

    public ProfileImageIntentService() {
        super("ProfileImageIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String imageUrl = intent.getStringExtra("imagepath");
        if (!TextUtils.isEmpty(imageUrl)) {
            // The name is fixed, so each new photo overwrites the previous one at the same path.
            File imageFile = new File(getFilesDir(), "profile.jpg");
            if (ImageIntentService.downloadImage(imageUrl, imageFile)) {
                SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                settings.edit().putString("profileImagePath", imageFile.getAbsolutePath()).commit();
            }
        }
    }
}
