/*
 * Mutable holder for one feedback entry, with integer ids and a final flag, and strings for two
 * names, two app ids, the feedback text, its time and two flags. Several accessor names differ
 * from the fields they use; for example, getPreceptorName reads PerceptorName and
 * getFeedbackHstryId reads FeedbackHistoryID.
 */
package com.talvevik.database;

public class FeedbackStruct {
	/**
	 * These fields have package access, so other classes in com.talvevik.database can read and
	 * write them directly without going through the accessors.
	 */
	int FeedbackHistoryID,FeedbackID,RequestID,isFinal;
	String AbhyashiName,PerceptorName,FeedbackOn,isInServer,Feedback,AbhyashiAppId,IsFromPerceptor,PreceptorAppId;
	public String getAbhyashiName() {
		return AbhyashiName;
	}
	public void setAbhyashiName(String abhyashiName) {
		AbhyashiName = abhyashiName;
	}
	public String getPreceptorName() {
		return PerceptorName;
	}
	public void setPreceptorName(String preceptorName) {
		PerceptorName = preceptorName;
	}
	public int getFeedbackHstryId() {
		return FeedbackHistoryID;
	}
	public void setFeedbackHstryId(int feedbackHstryId) {
		this.FeedbackHistoryID = feedbackHstryId;
	}
 
	public int getFeedbackId() {
		return FeedbackID;
	}
	public void setFeedbackId(int feedbackId) {
		this.FeedbackID = feedbackId;
	}
 
	public int getRequestId() {
		return RequestID;
	}
	public void setRequestId(int requestId) {
		this.RequestID = requestId;
	}
 
	/**
	 * getDateTime and setDateTime read and write the FeedbackOn field, and the text is stored
	 * exactly as given, with no date parsing.
	 */
	public String getDateTime() {
		return FeedbackOn;
	}
	public void setDateTime(String logDateTime) {
		this.FeedbackOn = logDateTime;
	}
 
	/**
	 * isInServer and IsFromPerceptor are Strings while isFinal is an int, so writers and readers
	 * must agree on the exact text or numbers used.
	 */
	public String getIsInServer() {
		return isInServer;
	}
	public void setIsInServer(String isInServer) {
		this.isInServer = isInServer;
	}
	
	public String getFeedBack() {
		return Feedback;
	}
	public void setFeedBack(String feedback) {
		this.Feedback = feedback;
	}
	public String getAbhyashiAppId() {
		return AbhyashiAppId;
	}
	public void setAbhyashiAppId(String abhyashiAppId) {
		AbhyashiAppId = abhyashiAppId;
	}
	public String getIsFromPreceptor() {
		return IsFromPerceptor;
	}
	public void setIsFromPreceptor(String isFromPreceptor) {
		IsFromPerceptor = isFromPreceptor;
	}
	public String getPreceptorAppId() {
		return PreceptorAppId;
	}
	public void setPreceptorAppId(String preceptorAppId) {
		PreceptorAppId = preceptorAppId;
	}
	public int getIsFinal() {
		return isFinal;
	}
	public void setIsFinal(int isFinal) {
		this.isFinal = isFinal;
	}
}
