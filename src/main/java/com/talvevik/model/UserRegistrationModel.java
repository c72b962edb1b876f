/*
 * Holder for a new account's name, email, password, mobile number, city and role, each with a
 * getter and a setter. The role is an int that stays 0 until setRoleID is called.
 */
package com.talvevik.model;

/**
 * Details of a new account sent to the server.
 */
public class UserRegistrationModel {

    private String Name;
    private String Email;
    private String Password;
    private String MobileNo;
    private String City;
    private int RoleID;

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public String getPassword() {
        return Password;
    }

    public void setPassword(String password) {
        Password = password;
    }

    public String getMobileNo() {
        return MobileNo;
    }

    public void setMobileNo(String mobileNo) {
        MobileNo = mobileNo;
    }

    public String getCity() {
        return City;
    }

    public void setCity(String city) {
        City = city;
    }

    public int getRoleID() {
        return RoleID;
    }

    public void setRoleID(int roleID) {
        RoleID = roleID;
    }
}
