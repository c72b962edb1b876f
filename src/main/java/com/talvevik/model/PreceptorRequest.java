/*
 * Describes one request: the requesting app id, a requested-on time kept as a string, a member
 * count and an IsAbhyashi flag.
 */
package com.talvevik.model;

public class PreceptorRequest {
	
	private String AppID ;
	private String RequestedOn;
	/**
	 * Both int fields default to 0 and accept any value, including negatives. RequestedOn is never
	 * parsed or validated here.
	 */
	private int NoOfMembers;
	private int IsAbhyashi;
	
	public String getAppID() {
		return AppID;
	}
	public void setAppID(String appID) {
		AppID = appID;
	}
	public String getRequestedOn() {
		return RequestedOn;
	}
	public void setRequestedOn(String requestedOn) {
		RequestedOn = requestedOn;
	}
	public int getNoOfMembers() {
		return NoOfMembers;
	}
	public void setNoOfMembers(int noOfMembers) {
		NoOfMembers = noOfMembers;
	}
	public int getIsAbhyashi() {
		return IsAbhyashi;
	}
	public void setIsAbhyashi(int isAbhyashi) {
		IsAbhyashi = isAbhyashi;
	}
	
	
}
