/*
 * Data holder pairing a place identifier with a formatted address; both fields start null, and the
 * setters store values unchecked.
 */
package com.talvevik.util;

public class GPlaceModel {

	private String google_place_id;
	private String formatted_address;
	public String getGoogle_place_id() {
		return google_place_id;
	}
	public void setGoogle_place_id(String google_place_id) {
		this.google_place_id = google_place_id;
	}
	public String getFormatted_address() {
		return formatted_address;
	}
	public void setFormatted_address(String formatted_address) {
		this.formatted_address = formatted_address;
	}
	
	
}
