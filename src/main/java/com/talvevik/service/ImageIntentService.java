/*
 * Runs on the IntentService worker thread, one intent at a time. For a request id it asks
 * RestApiCall for the preceptor's image URL and saves that image under the app's files directory.
 * Only when that download succeeds does it send a local broadcast with the saved path. The static
 * downloadImage is also called by ProfileImageIntentService, so both services share its rule: it
 * returns false and deletes the target file on an IO error.
 */
package com.talvevik.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.talvevik.activity.App;
import com.talvevik.util.DeBug;
import com.talvevik.util.RestApiCall;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/*
 * ImageIntentService downloads the image of the preceptor conducting a sitting
 * and tells the screens ("ImageChanged", extra "message" = the file path).
 */
public class ImageIntentService extends IntentService {

    private static final String TAG = ImageIntentService.class.getSimpleName();

    public ImageIntentService() {
        super("ImageIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String requestId = intent.getStringExtra("requestId");
        RestApiCall mRestApiCall = new RestApiCall(this);
        // A null or empty URL ends the work here, with no download and no broadcast.
        String imageUrl = mRestApiCall.getPrefectInfo((App) getApplication(), requestId);
        DeBug.ShowLog(TAG, "Preceptor image of " + requestId + ": " + imageUrl);
        if (!TextUtils.isEmpty(imageUrl)) {
            // There is one file per request id, e.g. request 42 saves to files/prefect_42.jpg, so
            // a repeat download for the same id overwrites the earlier image.
            File imageFile = new File(getFilesDir(), "prefect_" + requestId + ".jpg");
            if (downloadImage(imageUrl, imageFile)) {
                Intent changed = new Intent("ImageChanged");
                changed.putExtra("message", imageFile.getAbsolutePath());
                LocalBroadcastManager.getInstance(this).sendBroadcast(changed);
            }
        }
    }

    // Saves the image at imageUrl into file; false (and no file) when it cannot be had
    static boolean downloadImage(String imageUrl, File file) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(imageUrl).openConnection();
            // Any status other than 200 returns false before the file is opened, so an earlier
            // file under that name is left as it was.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                DeBug.ShowLog(TAG, "Image " + imageUrl + " answered " + connection.getResponseCode());
                return false;
            }
            InputStream input = new BufferedInputStream(connection.getInputStream(), 8192);
            OutputStream output = new FileOutputStream(file);
            // The inner finally closes both streams even when read or write throws; that
            // IOException then reaches the outer catch, which deletes the half-written file.
            try {
                byte[] data = new byte[1024];
                int count;
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }
                output.flush();
            } finally {
                output.close();
                input.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
            return false;
        } finally {
            // openConnection can throw before connection is set, hence the null check; disconnect
            // runs after success and after every caught failure.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
