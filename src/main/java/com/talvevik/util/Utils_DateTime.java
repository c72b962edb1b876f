/*
 * Converts date-time strings between the shared dd-MMM-yyyy HH:mm pattern in UTC, used for the
 * server, and device-local forms, and can also give epoch milliseconds or the current time. Each
 * method builds its own SimpleDateFormat per call and turns parse errors into a fallback return
 * value instead of throwing.
 */
package com.talvevik.util;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

@SuppressLint("SimpleDateFormat")
public class Utils_DateTime {
	private static String dateFormat = "dd-MMM-yyyy HH:mm";

	/**
	 * Reads the input as UTC and returns its epoch milliseconds as a decimal string. On a parse
	 * error the input comes back unchanged.
	 */
	public static String convertToMillis(String date) {
		Date d = null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.US);
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			d = sdf.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
			return date;
		}

		return d.getTime() + "";
	}

	public static String converInLocalFormate(String date) {
		Date d = null;
		String formattedDate = date;

		try {
			SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.US);
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			d = sdf.parse(date);


			// Get local formate of date
			SimpleDateFormat operatorFormat = new SimpleDateFormat("dd-MMM-yyyy hh:mm aaa");
			formattedDate = operatorFormat.format(d);

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return formattedDate;
	}

	public static String converInServerRequiredFormate(String date) {
		Date d = null;
		Calendar cal;
		String apiDate = date;

		try {
			// The input is read in the device zone. Only operatorFormat's UTC zone shifts the
			// output, so 10:00 on a UTC+5:30 device becomes 04:30.
			SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
			d = sdf.parse(date);

			// Format the date in UTC for the server
			SimpleDateFormat operatorFormat = new SimpleDateFormat(dateFormat, Locale.US);
			operatorFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			cal = Calendar.getInstance();
			cal.setTime(d);
			cal.setTimeZone(TimeZone.getTimeZone("UTC"));
			apiDate = operatorFormat.format(cal.getTime());

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return apiDate;
	}

	@SuppressLint("SimpleDateFormat")
	public static String converInServerRequiredFormate(String dateTime,int istwntyfour) {
		String formattedDate = "";
		Date date = null;
		Calendar cal;

		try {
			SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
			// A flag of 0 means the input has a 12-hour clock with AM/PM. On a parse error this
			// overload returns an empty string.
			if(istwntyfour==0)
				sdf=new SimpleDateFormat("dd-MMM-yyyy hh:mm aaa");
			date = sdf.parse(dateTime);

			// Format the date in UTC for the server
			sdf = new SimpleDateFormat(dateFormat, Locale.US);
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			cal = Calendar.getInstance();
			cal.setTime(date);
			cal.setTimeZone(TimeZone.getTimeZone("UTC"));
			formattedDate = sdf.format(cal.getTime());

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return formattedDate;
	}

	public static String getCurrentDateTime() {
		String currentDateTimeString = null;

		try {
			// The local name shadows the static field, so the pattern is taken through the class
			// name.
			SimpleDateFormat dateFormat = new SimpleDateFormat(Utils_DateTime.dateFormat);
			Calendar cal = Calendar.getInstance();
			currentDateTimeString = dateFormat.format(cal.getTime());

		} catch (Exception e) {
			e.printStackTrace();
		}
		return currentDateTimeString;
	}
}
