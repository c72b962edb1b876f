/*
 * Mutable holder for one sitting request: preceptor name, a final-sitting flag kept as an int,
 * group, requested time, profile ID and two tokens, each read and written through an accessor
 * pair.
 */
package com.talvevik.util;

public class SeekerSittingTime {
	private String PerceptorName;
	private int IsFinalSitting;
	private String SRCMGroup;
	private String RequestedTime;
	private String RefreshToken;
	private String AccessToken;
	private String ProfileID;
	/**
	 * The log date time accessors read and write the RequestedTime field.
	 */
	public String getLogDateTime() {
		return RequestedTime;
	}
	public void setLogDateTime(String logDateTime) {
		this.RequestedTime = logDateTime;
	}
	public String getPreceptorName() {
		return PerceptorName;
	}
	public void setPreceptorName(String preceptorName) {
		this.PerceptorName = preceptorName;
	}
	public int getIsFinal() {
		return IsFinalSitting;
	}
	public void setIsFinal(int isFinal) {
		this.IsFinalSitting = isFinal;
	}

	public String getRefreshToken() {
		return RefreshToken;
	}
	public void setRefreshToken(String refreshToken) {
		this.RefreshToken = refreshToken;
	}
	public String getAccessToken() {
		return AccessToken;
	}
	public void setAccessToken(String accessToken) {
		this.AccessToken = accessToken;
	}
	/**
	 * The id accessors read and write the ProfileID field.
	 */
	public String getId() {
		return ProfileID;
	}
	public void setId(String id) {
		this.ProfileID = id;
	}
	public String getSrcmGroup() {
		return SRCMGroup;
	}
	public void setSrcmGroup(String srcmGroup) {
		this.SRCMGroup = srcmGroup;
	}
}
