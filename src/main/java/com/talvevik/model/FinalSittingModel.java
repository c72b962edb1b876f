/*
 * Pairs a request id string with an integer IsFinal flag, which defaults to 0 and is stored
 * unchecked.
 */
package com.talvevik.model;

public class FinalSittingModel {
	private String RequestID;
	private int IsFinal;

	public String getRequestId() {
		return RequestID;
	}

	public void setRequestId(String requestId) {
		RequestID = requestId;
	}

	public int getIsFinal() {
		return IsFinal;
	}

	public void setIsFinal(int isFinal) {
		IsFinal = isFinal;
	}

}
