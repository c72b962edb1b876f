/*
 * Holds shared static values: fixed strings and ints, plus non-final fields that any code in the
 * process can read and overwrite.
 */
package com.talvevik.util;

public class Constant{
	/**
	 * This field has no initializer, so it starts null, as do URL_HEADER,
	 * URL_HEADER_FOR_UPLOAD_DOC and GCM_SERVER_URL; reads before an assignment get null.
	 */
	public static String CONTACT_URL;
	
	public static final String SITTING_TYPE="Sitting with Yogic Transmission";
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	
	public static final int GCM_REGISTRATION = 1111;
	public static final int GCM_MESSAGE = 2222;
	public static boolean isRunning = true;
	public static String MASTER_TIMEOUT = "MasterTimeOut";
	public static String MEDITATION_STARTED = "Meditation Started";
	public static String APPLICATION_CLOSED = "applicationClosed";
	public static final String GCM_SEQUENCE = "seq";
	public static String PREFECT_IMAGE = "";
	public static String URL_HEADER;
	public static String URL_HEADER_FOR_UPLOAD_DOC;
	public static String GCM_SERVER_URL;
	public static int PREFECT = 2;
	public static int ABHYSSI = 3;
	public static int SEEKER = 4;
 }
