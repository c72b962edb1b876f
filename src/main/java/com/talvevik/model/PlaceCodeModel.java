package com.talvevik.model;

/**
 * Codes of a city, its state and country, from the geosearch.
 */
public class PlaceCodeModel {

    private int city_id;
    private int state_id;
    private int country_id;

    public int getCity_id() {
        return city_id;
    }

    public int getState_id() {
        return state_id;
    }

    public int getCountry_id() {
        return country_id;
    }
}
