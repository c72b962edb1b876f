/*
 * Holds a registration id, an app id and a sender id as strings, plus an integer IsAndroid flag.
 * Each getter and setter stores or returns the value as given.
 */
package com.talvevik.model;

public class GCMRegnModel {
	private String GCMRegID;
	private String AppID;
	private String GCMSenderID;
	private int IsAndroid;
	
	public String getAppId() {
		return AppID;
	}
	public void setAppId(String appId) {
		AppID = appId;
	}
	/**
	 * Reads GCMRegID, although the accessor pair is named GCMId.
	 */
	public String getGCMId() {
		return GCMRegID;
	}
	public void setGCMId(String gCMId) {
		GCMRegID = gCMId;
	}
	public String getGCMSenderID() {
		return GCMSenderID;
	}
	public void setGCMSenderID(String gCMSenderID) {
		GCMSenderID = gCMSenderID;
	}
	public int getIsAndroid() {
		return IsAndroid;
	}
	public void setIsAndroid(int isAndroid) {
		IsAndroid = isAndroid;
	}
	
}
