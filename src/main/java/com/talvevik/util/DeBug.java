/*
 * Sends messages to Android's Log at info or debug level, gated by the constant DebugModeOnLog;
 * ShowToast has an empty body.
 */
package com.talvevik.util;

import android.content.Context;
import android.util.Log;

public class DeBug {

	public static final boolean isTestServer = false;

	private static final boolean DebugModeOnToast = isTestServer;
	private static final boolean DebugModeOnLog = true;
	
	public DeBug() {
	}

	public static void ShowToast(Context context, String msg) {
	}

	public static void ShowLog(String TAG, String msg) {
		if (DebugModeOnLog) {
			// Concatenating with "" turns a null msg into the text "null".
			Log.i(TAG, "" + msg);
		}
	}

	public static void ShowLogD(String TAG, String msg) {
		if (DebugModeOnLog) {
			Log.d(TAG, msg);
		}
	}
}
