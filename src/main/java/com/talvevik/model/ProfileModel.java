/*
 * Holder for a user's profile: app id, role, contact details, photo url, up to four street lines,
 * and city, state and country both as names and as numeric ids. Some fields work only one way.
 * photo_url and Street2 to Street4 have only getters. CityID, StateID and CountryID have only
 * setters, so those ids cannot be read back through this class.
 */
package com.talvevik.model;

/**
 * Profile of a user as the server sends and receives it.
 */
public class ProfileModel {

    private String AppID;
    /**
     * Numeric, so it is 0 rather than null when unset; the same is true of the three id fields
     * below.
     */
    private int RoleID;
    private String Name;
    private String Email;
    private String MobileNo;
    private String photo_url;
    private String Street;
    private String Street2;
    private String Street3;
    private String Street4;
    private String City;
    private String State;
    private String Country;
    private int CityID;
    private int StateID;
    private int CountryID;

    public String getAppID() {
        return AppID;
    }

    public void setAppID(String appID) {
        AppID = appID;
    }

    public int getRoleID() {
        return RoleID;
    }

    public void setRoleID(int roleID) {
        RoleID = roleID;
    }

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

    public String getMobileNo() {
        return MobileNo;
    }

    public void setMobileNo(String mobileNo) {
        MobileNo = mobileNo;
    }

    public String getPhoto_url() {
        return photo_url;
    }

    public String getStreet() {
        return Street;
    }

    public void setStreet(String street) {
        Street = street;
    }

    public String getStreet2() {
        return Street2;
    }

    public String getStreet3() {
        return Street3;
    }

    public String getStreet4() {
        return Street4;
    }

    public String getCity() {
        return City;
    }

    public void setCity(String city) {
        City = city;
    }

    public String getState() {
        return State;
    }

    public void setState(String state) {
        State = state;
    }

    public String getCountry() {
        return Country;
    }

    public void setCountry(String country) {
        Country = country;
    }

    public void setCityID(int cityID) {
        CityID = cityID;
    }

    public void setStateID(int stateID) {
        StateID = stateID;
    }

    public void setCountryID(int countryID) {
        CountryID = countryID;
    }
}
