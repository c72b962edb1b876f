/*
 * Describes a sitting request: a request type, a sitting type, a count, the requester's app id, a
 * request time and an int priority. Many of the accessor names differ from the fields they use.
 */
package com.talvevik.model;

public class RequestSittingModel {

	/**
	 * Unlike the other string fields, this one starts as an empty string. getRequestType therefore
	 * returns a non-null value unless setRequestType is passed null.
	 */
	private String RequestType = "";
	private String SittingType;
	/**
	 * Kept as a string rather than a number, so a caller must parse it before using it as a count.
	 */
	private String NoOfAbhyashi;
	private String AppID;// Abhyashi app id
	private String RequestedOn;
	private int Priority;

	public String getAbhyashiAppId() {
		return AppID;
	}

	public void setAbhyashiAppId(String abhyashiAppId) {
		AppID = abhyashiAppId;
	}

	public String getLogDateTime() {
		return RequestedOn;
	}

	public void setLogDateTime(String logDateTime) {
		RequestedOn = logDateTime;
	}

	/**
	 * getIsNow and setIsNow map to Priority, just as getLogDateTime and setLogDateTime map to
	 * RequestedOn.
	 */
	public int getIsNow() {
		return Priority;
	}

	public void setIsNow(int isNow) {
		Priority = isNow;
	}

	public String getSittingType() {
		return SittingType;
	}

	public void setSittingType(String sittingType) {
		SittingType = sittingType;
	}

	public String getNoOfAbhyashi() {
		return NoOfAbhyashi;
	}

	public void setNoOfAbhyashi(String noOfAbhyashi) {
		NoOfAbhyashi = noOfAbhyashi;
	}

	public String getRequestType() {
		return RequestType;
	}

	public void setRequestType(String requestType) {
		RequestType = requestType;
	}

}
