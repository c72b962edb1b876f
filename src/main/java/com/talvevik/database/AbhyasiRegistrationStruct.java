/*
 * A plain holder for one user's registration data, read and written through getters and setters.
 * City, State, Country, SimNo and ImagePath have getters but no setters, so they stay null unless
 * something sets the fields directly. UserId has a setter but no getter.
 */
package com.talvevik.database;

/**
 * Registration details of a user, stored locally and sent by the server.
 */
public class AbhyasiRegistrationStruct {

    /**
     * Field names start with capitals, so anything that maps fields by name sees Name, Email and
     * so on.
     */
    private String Name;
    private String Email;
    private String UserId;
    private String UserType;
    private String MobileNo;
    private String Password;
    private String IMEI;
    private String City;
    private String State;
    private String Country;
    private String SimNo;
    private String ImagePath;
    /**
     * Stays 0 until setUploadationStates is called.
     */
    private int UploadationStates;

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

    public void setUserId(String userId) {
        UserId = userId;
    }

    public String getUserType() {
        return UserType;
    }

    public void setUserType(String userType) {
        UserType = userType;
    }

    public String getMobileNo() {
        return MobileNo;
    }

    public void setMobileNo(String mobileNo) {
        MobileNo = mobileNo;
    }

    public String getPassword() {
        return Password;
    }

    public void setPassword(String password) {
        Password = password;
    }

    public String getIMEI() {
        return IMEI;
    }

    public void setIMEI(String imei) {
        IMEI = imei;
    }

    public String getCity() {
        return City;
    }

    public String getState() {
        return State;
    }

    public String getCountry() {
        return Country;
    }

    public String getSimNo() {
        return SimNo;
    }

    public String getImagePath() {
        return ImagePath;
    }

    public int getUploadationStates() {
        return UploadationStates;
    }

    public void setUploadationStates(int uploadationStates) {
        UploadationStates = uploadationStates;
    }
}
