/*
 * When a broadcast arrives, this reads the shared "MyPrefsFile" preferences. Only when the stored
 * sitting status is 0 does it build a dollar-separated message stamped with the current date-time,
 * pass it to CallHelper.decodeMessage and reset DashBoardActivity.minutes to 0. The master-timeout
 * flag picks the message text and is cleared once used.
 */
package com.talvevik.reciever;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.talvevik.activity.DashBoardActivity;
import com.talvevik.util.CallHelper;
import com.talvevik.util.Constant;
import com.talvevik.util.Utils_DateTime;

/*
 * SittingStopAlarmReceiver sends the "minutes over" message when a running
 * sitting times out (30 minutes for a master timeout, otherwise 60 minutes).
 */

public class SittingStopAlarmReceiver extends WakefulBroadcastReceiver {
	protected static final String PREFS_NAME = "MyPrefsFile";
    /**
     * Static and reassigned on every onReceive, so the latest broadcast's preferences and editor
     * replace any earlier ones.
     */
    public static SharedPreferences settings;
   public static SharedPreferences.Editor editor;
	@Override
	public void onReceive(Context context, Intent intent) {
		settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		editor = settings.edit();
		String msg;
		String timestamp=Utils_DateTime.getCurrentDateTime();
		// The key defaults to -1 when absent, so with no stored status, or any value other than 0,
		// the receiver sends nothing.
		int sittingStatus = settings.getInt(
				"sittings status", -1);
		if(sittingStatus==0){
			boolean check=settings.getBoolean(Constant.MASTER_TIMEOUT, false);
			if(check==true){
				msg="GBox set as UP2 5698"+"$"+1+"$"+timestamp+"$"+"30 minutes over.~$";
				CallHelper.decodeMessage(context, msg);
				DashBoardActivity.minutes=0;
				 // Clearing the flag means the next stop takes the 60-minute branch unless
				 // something sets the flag again, and commit writes it out before onReceive
				 // returns.
				 editor.putBoolean(Constant.MASTER_TIMEOUT,false);
			     editor.commit();
			}else{
			msg="GBox set as UP2 5698"+"$"+1+"$"+timestamp+"$"+"60 minutes over.~$";
			CallHelper.decodeMessage(context, msg);
			DashBoardActivity.minutes=0;
			}
			
		}
	}

}
