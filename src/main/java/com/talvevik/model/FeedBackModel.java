/*
 * Holds one feedback entry as six strings: an app id, a from-preceptor flag, a timestamp, the
 * feedback text, a request id and a parent feedback id. All of them are null until set.
 */
package com.talvevik.model;

public class FeedBackModel {
	private String AppID;
	private String IsFromPerceptor;
	private String LogDateTime;
	private String Feedback;
	private String RequestID;
	private String ParentFeedbackID;
	
	public String getRequestId() {
		return RequestID;
	}
	public void setRequestId(String requestId) {
		RequestID = requestId;
	}
	public String getLogDateTime() {
		return LogDateTime;
	}
	public void setLogDateTime(String logDateTime) {
		LogDateTime = logDateTime;
	}
	public String getFeedback() {
		return Feedback;
	}
	public void setFeedback(String feedback) {
		Feedback = feedback;
	}
	public String getAppID() {
		return AppID;
	}
	public void setAppID(String abhyashiAppId) {
		AppID = abhyashiAppId;
	}
	/**
	 * Reads the field spelled IsFromPerceptor, although the accessor spells it Preceptor. The flag
	 * is a string, not a boolean or int, so callers compare text.
	 */
	public String getIsFromPreceptor() {
		return IsFromPerceptor;
	}
	public void setIsFromPreceptor(String isFromPreceptor) {
		IsFromPerceptor = isFromPreceptor;
	}
	public String getParentFeedbackID() {
		return ParentFeedbackID;
	}
	public void setParentFeedbackID(String feedbackId) {
		ParentFeedbackID = feedbackId;
	}

}
