/*
 * Holds a response made of an app id, an IsForSitting flag, a response time string and a list of
 * integer request ids.
 */
package com.talvevik.model;

import java.util.ArrayList;
import java.util.List;

public class PrefectResponceModel {
	private String AppID;
	private int IsForSitting;
	private String ResponsedTime;
	/**
	 * Starts as an empty list, so getReqIdArray returns a non-null list until setReqIdArray
	 * replaces it. The getter hands out this same list object, so a caller that adds to it changes
	 * this model.
	 */
	private List<Integer> RequestIDs = new ArrayList<Integer>();

	public List<Integer> getReqIdArray() {
		return RequestIDs;
	}

	public void setReqIdArray(List<Integer> reqIdArray) {
		this.RequestIDs = reqIdArray;
	}

	public String getPreceptorAppId() {
		return AppID;
	}

	public void setPreceptorAppId(String preceptorAppId) {
		AppID = preceptorAppId;
	}

	public String getLogDateTime() {
		return ResponsedTime;
	}

	public void setLogDateTime(String logDateTime) {
		ResponsedTime = logDateTime;
	}

	/**
	 * getIsForEnd and setIsForEnd read and write IsForSitting under a different name.
	 */
	public int getIsForEnd() {
		return IsForSitting;
	}

	public void setIsForEnd(int isForEnd) {
		IsForSitting = isForEnd;
	}

}
