/*
 * On a clock-change broadcast, this sets the date-changed flag in CallHelper's shared structure,
 * counts the change and toasts the new hour. It then reschedules the repeating alarm that fires
 * OneMinuteTimerReceiver. The new PendingIntent is stored back into
 * CallDetectService.pendingintent, so the next cancel, here or elsewhere, targets the alarm just
 * set.
 */
package com.talvevik.reciever;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.format.Time;

import com.talvevik.service.CallDetectService;
import com.talvevik.util.CallHelper;
import com.talvevik.util.DeBug;

/*
 * TimeChangedReceiver is used for clock changes: it marks the date as changed
 * and restarts the one minute repeating timer.
 */
public class TimeChangedReceiver extends BroadcastReceiver {

	
	protected static final String PREFS_NAME = "MyPrefsFile";
    public SharedPreferences settings;
    public SharedPreferences.Editor editor;
	@Override
	public void onReceive(Context context, Intent intent) {
		
		settings = context.getSharedPreferences(PREFS_NAME,Context.MODE_PRIVATE);
		
		
		editor = settings.edit();
	
		
		Time time=new Time();
		time.setToNow();
		long curTimeInMilis=SystemClock.elapsedRealtime();
		long curTimeInMillisPhone =System.currentTimeMillis();
				
		// The flag and counter are updated before the alarm work, so they stay set even if
		// rescheduling throws below.
		CallHelper.Ds.structPC.bDateChanged=true;
		DeBug.ShowToast(context, "Time Changed to Hr. "+time.hour);
		CallHelper.TimeChangedCounter ++;
		
	
		AlarmManager alarm;
		try
		{
			alarm=CallHelper.getAlarmManager(context);
			// Cancelling the stored PendingIntent first drops the schedule anchored to the old
			// clock before a new one starts from the current wall time.
			alarm.cancel(CallDetectService.pendingintent);

			Intent timerIntent=new Intent(context,OneMinuteTimerReceiver.class);

			CallDetectService.pendingintent=	PendingIntent.getBroadcast(context, 0, timerIntent, 0);
			// RTC_WAKEUP counts in wall-clock time and wakes the device. The first run is due
			// immediately, then every 1000*60 = 60000 ms.
			alarm.setRepeating(AlarmManager.RTC_WAKEUP,System.currentTimeMillis(), 1000*60, CallDetectService.pendingintent);
		}
		catch(Exception e)
		{
			// Any failure is only printed, and the receiver returns normally with no repeating
			// alarm guaranteed.
			e.printStackTrace();
		}
		
	}

	

}
