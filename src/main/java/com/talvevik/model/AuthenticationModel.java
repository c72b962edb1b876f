/*
 * Carries an email and password pair as plain strings, both null until set.
 */
package com.talvevik.model;

public class AuthenticationModel {
	private String EmailID;
	private String Password;
	public String getEmail() {
		return EmailID;
	}

	public void setEmail(String email) {
		EmailID = email;
	}

	public String getPwd() {
		return Password;
	}

	public void setPwd(String pwd) {
		Password = pwd;
	}
}
