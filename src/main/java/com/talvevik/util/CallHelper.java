/*
 * Decodes password-protected text messages carrying "UP" commands and applies them to the
 * sitting-request database, shared preferences, notifications and the device's sound state.
 * decodeMessage checks an 11-character password and then walks the rest two characters at a time,
 * passing each command to decodeSettings, which returns the index where the next command starts.
 * The decoded modes store or delete requests, record feedback rows, send local broadcasts to
 * screens and call startNotification, which can also silence or restore sound through SO and play
 * a clip through playStartAndStop. The settings and editor fields are assigned by decodeMessage
 * and reused by the other methods, so a message must be decoded before startNotification or
 * decodeSettings run on their own.
 */
package com.talvevik.util;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.talvevik.Helpers.SessionManager;
import com.talvevik.R;
import com.talvevik.activity.DashBoardActivity;
import com.talvevik.activity.Login;
import com.talvevik.activity.PrefectRequestsFragment;
import com.talvevik.activity.YogicFragment;
import com.talvevik.database.FeedbackDB;
import com.talvevik.database.FeedbackStruct;
import com.talvevik.database.SittingRequestDatabase;
import com.talvevik.database.SittingRequestInfoStruct;
import com.talvevik.model.AudioProfile;
import com.talvevik.service.CallDetectService;
import com.talvevik.service.ImageIntentService;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Stateless holder of static helpers: every method is static and the constructor keeps nothing
 * from its context.
 */
public class CallHelper {

	/**
	 * Shared structure read and written by the decoder: the password comes from structPC, the
	 * microphone flag is kept there by SI, and modes 1, 5 and 6 set flags on structLGC.
	 */
	public static DataStructure Ds = new DataStructure();

	/**
	 * Assigned in this class only by decodeMessage, on every call; decodeSettings and
	 * startNotification read these fields without checking them.
	 */
	public static SharedPreferences settings;
	public static SharedPreferences.Editor editor;

	/**
	 * startNotification adds every id it posts, so the list fills with repeated 1s and 2s.
	 */
	public static List<Integer> notilist = new ArrayList<Integer>();
	public static boolean intilizationComplited = false;
	public static int TimeChangedCounter = 0;
	public static boolean isAppForground = false;
	public static boolean syncingWithServer = false;
	protected static final String PREFS_NAME = "MyPrefsFile";
	protected static int SMSCounter = 0;
	/**
	 * Cursor into the message being decoded; decodeSettings has a parameter of the same name that
	 * shadows it, so this field only changes through decodeSettings' return value.
	 */
	protected static int workingIndex;
	public CallHelper(Context context) {
	}
	static AudioManager audioManager;
	public static AlarmManager alarmManager;
	/**
	 * Lazily cached; the first caller's context is used to fetch the service.
	 */
	public static AlarmManager getAlarmManager(Context context){
		if(alarmManager==null){
			alarmManager=(AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		}

		return alarmManager;
	}


	/**
	 * Body layout: optional leading spaces, an 11-character password, then repeated two-letter
	 * commands, each followed by its own arguments. Commands are decoded in order until fewer than
	 * two characters remain or decodeSettings reports the end.
	 */
	public static void decodeMessage(Context context, String Body) {
		// Refreshes the shared settings and editor so that later steps of this decode, and
		// startNotification, write to this context's preferences.
		settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		editor = settings.edit();
		int iTemp = 0;
		int iLength = Body.length();
		workingIndex = 0;
		iTemp = Body.indexOf("UP");
		String signalStr = "";
		if (iTemp >= 0 && Body.length() >= iTemp + 6) {
			signalStr = Body.substring(iTemp + 4, Body.length() - 2);
		}
		if (iTemp >= 0 && iLength > iTemp + 2) {
			signalStr = "" + Body.charAt(iTemp + 2);
		}
		// Skips leading blanks so that the password may be preceded by spaces.
		while (iLength > workingIndex && Body.charAt(workingIndex) == ' ') {
			workingIndex++;
		}
		// Requires at least 11 characters from the cursor, e.g. two spaces plus an 11-character
		// password gives workingIndex 2 and iLength 13, and 13 > 12 passes.
		if (iLength > workingIndex + 10) {
			String Pass = Body.substring(workingIndex, workingIndex + 11);
			DeBug.ShowLog("TESTSMS", "Pass " + Pass);
			// Compared case-insensitively with the password kept in the shared structure.
			if (Pass
					.equalsIgnoreCase(Ds.structPC.stPassword)) {
				workingIndex += 11;
				while (workingIndex + 2 <= iLength) {

					while (iLength > workingIndex
							&& Body.charAt(workingIndex) == ' ') {
						workingIndex++;
					}
					// Trailing blanks after the last command leave fewer than two characters,
					// which ends the loop here.
					if (workingIndex + 2 > iLength) {
						break;
					}
					Pass = Body.substring(workingIndex, workingIndex + 2)
							.toUpperCase();
					// Packs the two upper-cased letters into one int, e.g. "UP" gives 85*256+80 =
					// 21840, the same value as the 'U'*256+'P' case in decodeSettings.
					int iCommand = (byte) Pass.charAt(0) * 256
							+ (byte) Pass.charAt(1);

					workingIndex += 2;
					DeBug.ShowLog("TESTMSG", "Sig " + Pass + " At "
							+ (workingIndex - 2));
					// Blanks between a command and its mode digit are skipped, so "UP 1" and "UP1"
					// decode alike.
					while (iLength > workingIndex
							&& Body.charAt(workingIndex) == ' ') {
						workingIndex++;
					}
					// The returned index becomes the new cursor; unknown commands and parse errors
					// return iLength, which ends the loop.
					workingIndex = decodeSettings(iCommand, 0, iLength,
							context, Body, workingIndex);
				}
			}else{
				// On a wrong password nothing is decoded; a toast is shown and SMSCounter counts
				// the rejected message.
				DeBug.ShowToast(context, "There is NO Password ");
				SMSCounter++;
			}
		}
	}
	/**
	 * Decodes the arguments of one command starting at workingIndex and returns the index after
	 * them. For "UP" the next character is a mode digit, then one separator character, then fields
	 * split by '$' and ended by "~$". For example, mode 1 reads "UP1 42$date$type$typeId$name~$".
	 * Errors end the whole message rather than skipping one command.
	 */
	public static int decodeSettings(int Command, int j, int iLength,
									 Context context, String Body, int workingIndex) {
		try {
		switch (Command) {
			case 'U' * 256 + 'P':
				if (iLength > workingIndex) {
					char cLocalMD = Body.charAt(workingIndex);

					// A non-digit leaves the index on that character, so the outer loop reads it
					// as the start of the next command code.
					if (Character.isDigit(cLocalMD)) {
						workingIndex++;
						// Digit value of the mode; 0 and 9 match no branch below and only reach
						// the commit.
						byte locMode = (byte) (((byte) cLocalMD) - '0');
						int endIndex = 0;
						if (locMode == 1) {//new sitting request
							// Skips the separator character that follows the mode digit.
							workingIndex += 1;
							endIndex = Body.indexOf("$", workingIndex);
							String requestId=Body.substring(workingIndex, endIndex);
							workingIndex=endIndex+1;
							endIndex = Body.indexOf("$", workingIndex);
							String LogDate=Body.substring(workingIndex,endIndex);
							workingIndex=endIndex+1;
							endIndex = Body.indexOf("$", workingIndex);
							String SittingType=Body.substring(workingIndex,endIndex);
							workingIndex=endIndex+1;
							endIndex = Body.indexOf("$", workingIndex);
							String SittingTypeId=Body.substring(workingIndex,endIndex);

							workingIndex=endIndex+1;
							// The name runs up to "~$", so it may itself contain single '$'
							// characters.
							endIndex = Body.indexOf("~$", workingIndex);
							String Name=Body.substring(workingIndex,endIndex);
							// Moves past the two-character terminator so the next command starts
							// right after it.
							workingIndex=endIndex+2;

							SittingRequestInfoStruct mSittingRequestInfoStruct = new SittingRequestInfoStruct();
							mSittingRequestInfoStruct.setAbhyasi_id("ABH-16");
							mSittingRequestInfoStruct.setName(Name);
							mSittingRequestInfoStruct.setIsForEnd(0);
							mSittingRequestInfoStruct.setIsSelected(0);
							// A non-numeric id throws NumberFormatException here, which the
							// handler at the end turns into the end of the message.
							mSittingRequestInfoStruct.setReqId(Integer.parseInt(requestId));
							mSittingRequestInfoStruct.setSitting_type(SittingType);
							mSittingRequestInfoStruct.setCanSee(1);

							// The date arrives in UTC and is stored as local 12-hour text, or as
							// an empty string when it cannot be parsed.
							mSittingRequestInfoStruct.setSitting_date(converInLocalFormate(LogDate));
							SittingRequestDatabase mSittingRequestDatabase = SittingRequestDatabase.getInstance(context);
							mSittingRequestDatabase.addSittingRequestProfile(mSittingRequestInfoStruct);
							Login.iStudId = settings.getString("iStudId", "");
							// Fromabyhasi 0 gives a plain alert with vibration and the default
							// sound that opens page 0.
							startNotification(context, "Request for meditation", 0, 2);
							// Receivers of this action refresh their request list; whichdata 0
							// marks new request data.
							Intent intent = new Intent("custom-event-name");
							// add data
							intent.putExtra("message", "This is my message!");
							intent.putExtra("whichdata", 0);
							LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
							Ds.structLGC.wRequestGPSLocn=1;
							Ds.structLGC.bNetwork = true;
						}
						else if (locMode == 2) {//sitting started or stopped

							// Blocks the calling thread for up to ten seconds before the payload
							// is read; an interrupt ends the wait early.
							for(int i=0;i<10;i++){
								try {
									Thread.sleep(1000);
								} catch (Exception e) {
									e.printStackTrace();
									break;
								}
							}

							// Payload layout: requestId$IsForEnd$typeId$name~$.
							workingIndex += 1;
							endIndex = Body.indexOf("$", workingIndex);
							String requestId=Body.substring(workingIndex, endIndex);
							workingIndex=endIndex+1;
							endIndex = Body.indexOf("$", workingIndex);
							String IsForEnd=Body.substring(workingIndex,endIndex);
							workingIndex=endIndex+1;
							endIndex = Body.indexOf("$", workingIndex);
							String SittingTypeId=Body.substring(workingIndex,endIndex);
							workingIndex=endIndex+1;
							endIndex = Body.indexOf("~$", workingIndex);
							String Name=Body.substring(workingIndex,endIndex);
							// A name containing the marker is replaced by a fixed display name,
							// which the check in the start branch then detects to set
							// MASTER_TIMEOUT.
							if(Name.contains("!Master!")){
								Name="ALEX M. SAMPLE";
							}
							workingIndex=endIndex+2;

							// Non-numeric ids abandon the rest of the message before any
							// preference is changed.
							if (!isInteger(requestId) || !isInteger(IsForEnd)) {
								return iLength;
							}

							// Clears the pending-request state for both start and stop messages.
							editor.putBoolean("ABHYASI_REQUESTED", false);
							editor.putLong("TIME", 0);
							editor.putInt("START_CHECKING",0);

							String notificationText = null;
							// IsForEnd 0 means the sitting started; any other number takes the
							// stop branch.
							if(Integer.parseInt(IsForEnd)==0) {
								if(Name.contains("ALEX M. SAMPLE")){
									editor.putBoolean(Constant.MASTER_TIMEOUT, true);
								}
								notificationText = "Meditation Started by " + Name;
								editor.putString("requestId", requestId);
								editor.putString("preceptorName", Name);
								// Opens a feedback row for this request with empty text, id 0, not
								// yet on the server, stamped with the current time in
								// milliseconds.
								FeedbackStruct mFeedbackStruct = new FeedbackStruct();
								mFeedbackStruct.setRequestId(Integer.parseInt(requestId));
								mFeedbackStruct.setDateTime(Calendar.getInstance().getTimeInMillis() + "");
								mFeedbackStruct.setAbhyashiAppId(Login.iStudId);
								mFeedbackStruct.setFeedBack("");
								mFeedbackStruct.setFeedbackId(0);
								mFeedbackStruct.setIsInServer("0");

								FeedbackDB mFeedbackDB = FeedbackDB.getInstance(context);
								mFeedbackDB.addRow(mFeedbackStruct);
							}else{

								notificationText = "Meditation Stopped " + Name;
								editor.putBoolean(Constant.MASTER_TIMEOUT, false);
								editor.putString("prefectImagePath", null);
								editor.putInt("sittingStarted",1);
							}
							editor.putInt("sittings status", Integer.parseInt(IsForEnd));
							editor.putInt("requestSent", -1);
							editor.putLong("RequestTime", 0);
							// Committed before the broadcasts below so that receivers reading
							// preferences already see the new state.
							editor.commit();

							Intent intent = new Intent("sittings");
							intent.putExtra("message", "This is my message!");
							intent.putExtra("whichdata", Integer.parseInt(IsForEnd));
							intent.putExtra("requestId", requestId);
							intent.putExtra("preceptorName", Name);
							LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

							// Only on start: the image service is started for this request and the
							// progress counter is reset to 600 before the timer broadcast.
							if (Integer.parseInt(IsForEnd) == 0) {
								Intent msgIntent = new Intent(context, ImageIntentService.class);
								Bundle b = new Bundle();
								msgIntent.putExtra("requestId", requestId);
								msgIntent.putExtras(b);
								context.startService(msgIntent);
								YogicFragment.progressCounter=600;
								Intent timerIntent = new Intent("timerYogic");
								timerIntent.putExtra("started", true);
								LocalBroadcastManager.getInstance(context).sendBroadcast(timerIntent);
							}

							// StartStop is IsForEnd: 0 restarts the timer and silences sound after
							// two seconds, 1 restores sound and plays the end clip, other values
							// only show a status alert.
							startNotification(context, notificationText, 1, Integer
									.parseInt(IsForEnd));

						} else if (locMode == 3) {// message to abhyasi when
							// the prefect has not accepted
							// the request

							workingIndex += 1;
							// Payload is a single request id ended by "~$".
							endIndex = Body.indexOf("~$", workingIndex);
							String temp = Body.substring(workingIndex, endIndex);
							workingIndex = endIndex + 2;
							int reqid=settings.getInt("requestID",0);
							// Acts only when the id matches the stored "requestID"; a digit string
							// too long for an int makes parseInt throw, which ends the message.
							if(TextUtils.isDigitsOnly(temp)&&reqid==Integer.parseInt(temp)){
								// -1 in "requestID" and "sittings status" marks that no request is
								// outstanding.
								editor.putInt("sittings status", -1);
								editor.putInt("requestSent", 0);
								editor.putInt("requestID", -1);
								editor.commit();
								try {
									// Failures while stopping the timer are only logged, so the
									// broadcast and notification still follow.
									DashBoardActivity.stoptimer(context);
								} catch (Exception e) {
									e.printStackTrace();
								}

								YogicFragment.progressCounter=600;
								Intent intent = new Intent("timerYogic");
								LocalBroadcastManager.getInstance(context).sendBroadcast(intent);


								startNotification(context, "Request not Accepted.",
										0, 2);
							}
						}else if(locMode==4){//this is for removing requests
							// Payload is a comma-separated list of request ids ended by "~$".
							workingIndex += 1;
							endIndex = Body.indexOf("~$", workingIndex);
							String temp = Body.substring(workingIndex, endIndex);
							workingIndex = endIndex + 2;
							String[] requestIds=temp.split(",");

							SittingRequestDatabase mSittingRequestDatabase=SittingRequestDatabase.getInstance(context);
							boolean updateUI=false;
							for(int i=0;i<requestIds.length;i++){
								SittingRequestInfoStruct mSittingRequestInfoStruct=new SittingRequestInfoStruct();

								// Ids with no stored row are skipped; found rows are deleted by
								// their parsed id.
								mSittingRequestInfoStruct = mSittingRequestDatabase.getDataByRequestId(requestIds[i]);
								DeBug.ShowLog("IDSFORDELET",""+requestIds[i]);
								if(mSittingRequestInfoStruct!=null){
									DeBug.ShowLog("IDSFORDELET","1 "+requestIds[i]);
									updateUI=true;
									mSittingRequestInfoStruct.setReqId(Integer.parseInt(requestIds[i]));
									mSittingRequestDatabase.deleteDoc(mSittingRequestInfoStruct);
								}
							}

							// The list is refreshed only if at least one row was deleted.
							if(updateUI){
								Intent intent = new Intent("custom-event-name");
								// add data
								intent.putExtra("message", "This is my message!");
								intent.putExtra("whichdata", 0);
								LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
							}
						}else if (locMode == 5) {//new sitting request with number of abhyasis
							// Payload layout: requestId$date$type$count$name~$, like mode 1 with
							// the number of participants in place of the type id.
							workingIndex += 1;
							endIndex = Body.indexOf("$", workingIndex);
							String requestId=Body.substring(workingIndex, endIndex);

							workingIndex=endIndex+1;
							endIndex = Body.indexOf("$", workingIndex);
							String LogDate=Body.substring(workingIndex,endIndex);

							workingIndex=endIndex+1;
							endIndex = Body.indexOf("$", workingIndex);
							String SittingType=Body.substring(workingIndex,endIndex);

							workingIndex=endIndex+1;
							endIndex = Body.indexOf("$", workingIndex);
							String noOfAbhyasies=Body.substring(workingIndex,endIndex);

							workingIndex=endIndex+1;
							endIndex = Body.indexOf("~$", workingIndex);
							String Name=Body.substring(workingIndex,endIndex);
							workingIndex=endIndex+2;


							// The request is stored only when "available" is 1, no sitting has
							// started and the requests screen is not processing one; otherwise the
							// payload is consumed and dropped.
							boolean started=settings.getBoolean("sittingsStarted",false);
							if(settings.getInt("available", 0)==1&&!started&&!PrefectRequestsFragment.processingRequest){
								SittingRequestInfoStruct mSittingRequestInfoStruct = new SittingRequestInfoStruct();
								mSittingRequestInfoStruct.setAbhyasi_id("ABH-16");
								mSittingRequestInfoStruct.setName(Name);
								mSittingRequestInfoStruct.setIsForEnd(0);
								mSittingRequestInfoStruct.setIsSelected(0);
								mSittingRequestInfoStruct.setCanSee(1);
								mSittingRequestInfoStruct.setReqId(Integer.parseInt(requestId));
								mSittingRequestInfoStruct.setNoOfAbhyashi(noOfAbhyasies);

								mSittingRequestInfoStruct.setSitting_type(SittingType);

								mSittingRequestInfoStruct.setSitting_date(converInLocalFormate(LogDate));

								SittingRequestDatabase mSittingRequestDatabase = SittingRequestDatabase.getInstance(context);
								mSittingRequestDatabase.addSittingRequestProfile(mSittingRequestInfoStruct);
								Login.iStudId = settings.getString("iStudId", "");
								startNotification(context, "Request for meditation", 0, 2);
								Intent intent = new Intent("custom-event-name");
								// add data
								intent.putExtra("message", "This is my message!");
								intent.putExtra("whichdata", 0);
								LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
							}
							// Set even when the request was dropped.
							Ds.structLGC.bNetwork = true;
						}else if (locMode == 6) {//new sitting request carrying the seeker flag
							// Unlike mode 5, the whole payload is trimmed and split on '$' in the
							// order id, date, type, count, seeker flag, name, so the name cannot
							// contain '$'.
							workingIndex += 1;
							endIndex = Body.indexOf("~$", workingIndex);
							String str=Body.substring(workingIndex,endIndex);
							workingIndex=endIndex+2;
							String[] fields=str.trim().split("\\$");
							// Fewer than six fields throws ArrayIndexOutOfBoundsException, a
							// subclass of IndexOutOfBoundsException, so the message ends; extra
							// fields are ignored.
							String requestId=fields[0];
							String LogDate=fields[1];
							String SittingType=fields[2];
							String noOfAbhyasies=fields[3];
							String Name=fields[5];
							String isSeeker=fields[4];
							boolean started=settings.getBoolean("sittingsStarted",false);
							if(settings.getInt("available", 0)==1&&!started&&!PrefectRequestsFragment.processingRequest){
								SittingRequestInfoStruct mSittingRequestInfoStruct = new SittingRequestInfoStruct();
								mSittingRequestInfoStruct.setAbhyasi_id("ABH-16");
								mSittingRequestInfoStruct.setName(Name);
								mSittingRequestInfoStruct.setIsForEnd(0);
								mSittingRequestInfoStruct.setIsSelected(0);
								mSittingRequestInfoStruct.setCanSee(1);
								mSittingRequestInfoStruct.setReqId(Integer.parseInt(requestId));
								mSittingRequestInfoStruct.setNoOfAbhyashi(noOfAbhyasies);
								mSittingRequestInfoStruct.setSitting_type(SittingType);

								mSittingRequestInfoStruct.setSitting_date(converInLocalFormate(LogDate));
								// The seeker flag must be an integer or the message ends through
								// NumberFormatException.
								mSittingRequestInfoStruct.setIsSeeker(Integer.parseInt(isSeeker));

								SittingRequestDatabase mSittingRequestDatabase = SittingRequestDatabase.getInstance(context);
								mSittingRequestDatabase.addSittingRequestProfile(mSittingRequestInfoStruct);
								Login.iStudId = settings.getString("iStudId", "");
								startNotification(context, "Request for meditation", 0, 2);
								Intent intent = new Intent("custom-event-name");
								// add data
								intent.putExtra("message", "This is my message!");
								intent.putExtra("whichdata", 0);
								LocalBroadcastManager.getInstance(context).sendBroadcast(intent);


							}

							Ds.structLGC.bNetwork = true;
						}else if (locMode == 7) {//message from prefect to abhyasi after the sitting ends, telling whether the introduction is complete
							// Payload layout: requestId$isFinal~$; only isFinal 1 selects the
							// completion message.
							workingIndex += 1;
							endIndex = Body.indexOf("~$", workingIndex);
							String str=Body.substring(workingIndex,endIndex);
							workingIndex=endIndex+2;
							String[] fields=str.trim().split("\\$");
							String requestId=fields[0];
							int isFinal=Integer.parseInt(fields[1]);
							String mesage;
							if(isFinal==1){
								mesage="Your introduction to Heartfulness meditation has been completed.";
							}else{
								mesage="Please login tomorrow to continue meditation.";
							}

							// Kept as a pending notification with its request id and flag so the
							// result can be shown later; committed before the broadcast.
							editor.putBoolean("IsNotificationPending",true);
							editor.putString("requestId", requestId);
							editor.putString("notificationRequestId", requestId);
							editor.putInt("isFinal", isFinal);
							editor.commit();

							Intent intent = new Intent("sittings");
							intent.putExtra("requestId", requestId);
							intent.putExtra("isFinal", isFinal);
							LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

							// Fromabyhasi 1 with StartStop 2 shows the status alert with vibration
							// and sound, opening page 1 or 2 by role.
							startNotification(context, mesage, 1, 2);

						}else if (locMode == 8) {//notify that requests are available
							// This mode has no payload; the index stays just after the digit, so
							// the next command follows directly.
							if(!settings.getBoolean("sittingsStarted", false)){
								startNotification(context, "There are requests Available.", 0, 2);

								Intent intent = new Intent("custom-event-name");
								// add data
								intent.putExtra("whichdata", 1);
								LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

							}


						}

					}
					// Commits whatever the chosen mode put on the editor, including digits that
					// matched no branch.
					editor.commit();
				}
				break;
			default:
				// An unknown command stops the decoding of the rest of the message.
				workingIndex = iLength;
				break;
		}
		} catch (IndexOutOfBoundsException e) {
			// A missing separator makes indexOf return -1 and substring throw; both handlers end
			// the message, but writes and broadcasts already made by the mode remain.
			e.printStackTrace();
			workingIndex = iLength;
		} catch (NumberFormatException e) {
			e.printStackTrace();
			workingIndex = iLength;
		}
		return workingIndex;
	}

	/**
	 * True only when Integer.parseInt accepts the text, so a leading sign is allowed and values
	 * beyond int range are rejected.
	 */
	private static boolean isInteger(String value) {
		try {
			Integer.parseInt(value);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}


	/**
	 * 1 mutes and 0 unmutes the microphone; other values leave the flag as is. The flag is only
	 * put on CallDetectService.editor and not committed here, and CallDetectService.audioManager
	 * must already be set.
	 */
	public static void SI(int OnOff) {
		if (OnOff == 1) {
			Ds.structPC.bMicroPhone = true;
			CallDetectService.audioManager.setMicrophoneMute(Ds.structPC.bMicroPhone);
		} else if (OnOff == 0) {
			Ds.structPC.bMicroPhone = false;
			CallDetectService.audioManager.setMicrophoneMute(Ds.structPC.bMicroPhone);
		}
		CallDetectService.editor.putBoolean("structPC.bMicroPhone",
				Ds.structPC.bMicroPhone);
	}

	/**
	 * 1 saves the current sound profile and silences the ringer and five streams; 0 unmutes them
	 * and restores the saved ringer mode, or normal mode when none is saved.
	 */
	public static void SO(Context context,int onOff){
		audioManager=CallHelper.getAudioManager(context);
		if(onOff==0){

			// Only the ringer mode is taken back from the saved profile; the saved volumes are not
			// applied here.
			audioManager.setStreamMute(AudioManager.STREAM_RING, false);
			audioManager.setStreamMute(AudioManager.STREAM_ALARM, false);
			audioManager.setStreamMute(AudioManager.STREAM_DTMF, false);
			audioManager.setStreamMute(AudioManager.STREAM_NOTIFICATION, false);
			audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, false);
			SessionManager session=new SessionManager(context);
			AudioProfile profile=session.getAudioProfile();
			if(profile!=null){
				audioManager.setRingerMode(profile.getMode());
			}else{
				audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

			}

		}else if(onOff==1){
			// Must run before switching to silent, otherwise the saved ringer mode would already
			// be silent.
			backupSoundProfile(audioManager,context);

			audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
			audioManager.setStreamMute(AudioManager.STREAM_RING, true);
			audioManager.setStreamMute(AudioManager.STREAM_ALARM, true);
			audioManager.setStreamMute(AudioManager.STREAM_DTMF, true);
			audioManager.setStreamMute(AudioManager.STREAM_NOTIFICATION, true);
			audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, true);

		}
	}

	/**
	 * Captures the ringer mode and six stream volumes and stores them as Gson JSON through
	 * SessionManager, where SO(0) reads the profile back.
	 */
	private static void backupSoundProfile(AudioManager audioManager, Context context) {
		AudioProfile profile=new AudioProfile();

		profile.setMode(audioManager.getRingerMode());
		profile.setvAlarm(audioManager.getStreamVolume(AudioManager.STREAM_ALARM));
		profile.setvDTMF(audioManager.getStreamVolume(AudioManager.STREAM_DTMF));
		profile.setvMusic(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		profile.setvNotification(audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
		profile.setvRing(audioManager.getStreamVolume(AudioManager.STREAM_RING));
		profile.setVsystem(audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM));
		SessionManager session=new SessionManager(context);
		session.setAudioProfile(new Gson().toJson(profile));

	}

	/**
	 * Lazily cached in the static field that SO and startNotification also use directly.
	 */
	public static AudioManager getAudioManager(Context context){
		if(audioManager==null){
			audioManager=(AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		}
		return audioManager;
	}

	/**
	 * Created lazily by startNotification when Fromabyhasi is nonzero; playStartAndStop calls
	 * reset on it without a check, so it must exist first.
	 */
	static MediaPlayer startStopPlayer=null;
	@SuppressLint("NewApi")
	public static void startNotification(final Context context, String messageText,
										 int Fromabyhasi, final int StartStop) {
		int openPage=0;
		NotificationCompat.Builder notification = null;
		notification = new NotificationCompat.Builder(context);
		notification.setContentTitle("Let's Meditate");
		notification.setContentText(messageText);
		if (Fromabyhasi==0) {
			notification.setVibrate(new long[] { 500, 100, 500, 100 });
			Uri alarmSound = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			notification.setSound(alarmSound);
		} else {
			if(startStopPlayer==null){
				startStopPlayer=new MediaPlayer();
			}
			// Chooses the dashboard page the notification opens: 2 for the prefect role, 1 for
			// others.
			if(Login.rollId == Constant.PREFECT){
				openPage=2;
			}else{
				openPage=1;
			}
			if(StartStop==0){
				notification.setTicker("Let's Meditate Meditation Started!");
				// When the application is marked closed, only MEDITATION_STARTED is broadcast;
				// sound is not silenced and the timer is not restarted here.
				if(settings.getBoolean(Constant.APPLICATION_CLOSED,false)){
					Intent intent = new Intent(Constant.MEDITATION_STARTED);
					LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
				}else {
					try {
						CallHelper.getAudioManager(context);
						audioManager.requestAudioFocus(new AudioManager.OnAudioFocusChangeListener() {
							@Override
							public void onAudioFocusChange(int focusChange) {

							}
						}, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);


						// Records the start time, then restarts the dashboard timer from now.
						editor.putLong("exitTime", System.currentTimeMillis());
						editor.commit();
						DashBoardActivity.stoptimer(context);
						DashBoardActivity.starttimer(context, System.currentTimeMillis());
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {

						// Blocks the calling thread for two seconds before silencing the phone
						// with SO(1).
						Thread.sleep(2000);
						SO(context, 1);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}else if(StartStop==1){
				notification.setTicker("Let's Meditate Meditation End!");

				// Sound is restored before the end clip and timer stop are queued on the main
				// thread.
				SO(context, 0);
				Handler mHandler = new Handler(context.getMainLooper());
				// The two-second sleep inside this runnable runs on the main thread after the clip
				// starts.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						try {
							CallHelper.playStartAndStop(context, false);
							DashBoardActivity.stoptimer(context);
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				});
			}else{
				notification.setTicker("Meditation status!");
				notification.setVibrate(new long[] { 500, 100, 500, 100 });
				Uri alarmSound = RingtoneManager
						.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				notification.setSound(alarmSound);
			}
		}

		// Common to every path: small icon, auto-cancel and a tap that opens the dashboard on
		// openPage with its parent stack.
		notification.setSmallIcon(R.drawable.icon);
		notification.setAutoCancel(true);
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		stackBuilder.addParentStack(DashBoardActivity.class);
		Intent resultIntent = new Intent(context, DashBoardActivity.class);
		resultIntent.putExtra("pageNo",openPage);
		stackBuilder.addNextIntent(resultIntent);
		// Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one PendingIntent
		// whose extras are replaced, so tapping an older one opens the latest pageNo.
		PendingIntent pIntent = stackBuilder.getPendingIntent(0,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setContentIntent(pIntent);
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Ids alternate 2, 1, 2, 1 from the start value 1, so at most two notifications show and
		// each new one replaces the one posted two calls earlier.
		if (notifyIndex < 2) {
			notifyIndex++;
		} else {
			notifyIndex = 1;
		}
		notilist.add(notifyIndex);
		@SuppressWarnings("deprecation")
		Notification n = notification.build();
		notification.getNotification().flags |= Notification.FLAG_AUTO_CANCEL;
		manager.notify(notifyIndex, n);
	}
	static int notifyIndex = 1;
	/**
	 * Parses "dd-MMM-yyyy HH:mm" as UTC with English month names and returns it in the device's
	 * zone as 12-hour text, e.g. 14:30 UTC on a UTC+2 device becomes 04:30 PM; returns an empty
	 * string when parsing fails.
	 */
	public static String converInLocalFormate(String time){
		String date="";
		try {
			SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy HH:mm", Locale.US);
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			Date newDate = format.parse(time);
			// Uses the default locale and time zone, so month names and the AM/PM marker follow
			// device settings.
			SimpleDateFormat format1 = new SimpleDateFormat("dd-MMM-yyyy hh:mm aaa");
			date= format1.format(newDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}



	/**
	 * Plays one of two bundled mp3 assets on the shared player, the start clip when isStart is
	 * true and the end clip otherwise; prepare runs synchronously and an IOException is only
	 * logged.
	 */
	public static void playStartAndStop(final Context context,final boolean isStart){
		// Resetting first lets setDataSource be called again on a player that already played a
		// clip.
		startStopPlayer.reset();
		try{
			AssetFileDescriptor afd;
			if(isStart){
				afd = context.getAssets().openFd("start_now.mp3");
			}else{
				afd = context.getAssets().openFd("that_is_all.mp3");
			}
			startStopPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			startStopPlayer.prepare();
			startStopPlayer.start();
		}catch(IOException e){
			e.printStackTrace();
		}
	}




	MediaPlayer mp=new MediaPlayer();

}
