/*
 * Holds only an integer role id and result code, both 0 until set.
 */
package com.talvevik.model;

public class UserStatus {
	private int RoleID;
	private int Result;

	public int getResult() {
		return Result;
	}

	public void setResult(int result) {
		Result = result;
	}

	public int getRoleID() {
		return RoleID;
	}

	public void setRoleID(int roleID) {
		RoleID = roleID;
	}

}
