/*
 * Pairs an app id with an integer IsAvailable flag that defaults to 0.
 */
package com.talvevik.model;

public class PrefectAvailableModel {
	private String AppID;
	private int IsAvailable;

	/**
	 * Reads AppID under the name PreceptorAppId, and setPreceptorAppId writes the same field.
	 */
	public String getPreceptorAppId() {
		return AppID;
	}

	public void setPreceptorAppId(String preceptorAppId) {
		AppID = preceptorAppId;
	}

	public int getIsAvailable() {
		return IsAvailable;
	}

	public void setIsAvailable(int isAvailable) {
		IsAvailable = isAvailable;
	}

}
