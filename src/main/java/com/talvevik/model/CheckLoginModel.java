/*
 * Pairs an app id with an integer login flag that defaults to 0 and is never range-checked.
 */
package com.talvevik.model;

public class CheckLoginModel {
	private String AppId;
	private int IsLogin ;
	
	public String getAppId() {
		return AppId;
	}
	public void setAppId(String appId) {
		AppId = appId;
	}
	public int getIsLogin() {
		return IsLogin;
	}
	public void setIsLogin(int isLogin) {
		IsLogin = isLogin;
	}
	
	
}
