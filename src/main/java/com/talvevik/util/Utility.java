/*
 * Static Android helpers: isConnected asks the connectivity service for the active network, and
 * noInternetToast shows a short fixed message, so callers can check first and toast when it
 * returns false.
 */
package com.talvevik.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class Utility {
    public static boolean isConnected(Context context) {
        boolean connected = false;

        try {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo nwInfo = cm.getActiveNetworkInfo();
            // With no active network the result is null, which counts as not connected.
            connected = nwInfo != null && nwInfo.isConnectedOrConnecting();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return connected;
    }

    public static void noInternetToast(Context context) {
        try {
            Toast.makeText(context,"No internet connection!\n\r Please try again later!", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
