/*
 * Holds five string values for one app record: an app id, a profile id, a group and two tokens.
 * Each has a getter and setter with no checks, so any of them can stay null.
 */
package com.talvevik.model;

public class AccessTokenModel {
	private String AppID;
	private String ProfileID;
	private String SRCMGroup;
	private String AccessToken;
	private String RefreshToken;
	
	public String getAppId() {
		return AppID;
	}
	public void setAppId(String appId) {
		AppID = appId;
	}
	/**
	 * Reads ProfileID, although the accessor pair is named Id rather than after the field.
	 */
	public String getId() {
		return ProfileID;
	}
	public void setId(String id) {
		ProfileID = id;
	}
	public String getSrcmGroup() {
		return SRCMGroup;
	}
	public void setSrcmGroup(String srcmGroup) {
		SRCMGroup = srcmGroup;
	}
	public String getAccessToken() {
		return AccessToken;
	}
	public void setAccessToken(String accessToken) {
		AccessToken = accessToken;
	}
	public String getRefreshToken() {
		return RefreshToken;
	}
	public void setRefreshToken(String refreshToken) {
		RefreshToken = refreshToken;
	}
	
	
}
