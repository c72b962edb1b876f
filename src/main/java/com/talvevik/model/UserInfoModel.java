/*
 * Holds an app id, an availability flag kept as a string, and integer role and result codes, all
 * stored unchecked.
 */
package com.talvevik.model;

public class UserInfoModel {
	
	private String AppID ;	
	/**
	 * This flag is a string, while PrefectAvailableModel keeps IsAvailable as an int, so values
	 * are not interchangeable without conversion.
	 */
	private String IsAvailable;
	private int RoleID;
	private int Result;
	
	public String getAppID() {
		return AppID;
	}
	public void setAppID(String appID) {
		AppID = appID;
	}
	public String getIsAvailable() {
		return IsAvailable;
	}
	public void setIsAvailable(String isAvailable) {
		IsAvailable = isAvailable;
	}
	public int getRoleID() {
		return RoleID;
	}
	public void setRoleID(int roleID) {
		RoleID = roleID;
	}
	public int getResult() {
		return Result;
	}
	public void setResult(int result) {
		Result = result;
	}
	

	
}
