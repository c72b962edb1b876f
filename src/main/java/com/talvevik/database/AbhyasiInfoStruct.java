/*
 * Mutable holder for one sitting record: an int id and isNow value, plus strings for sitting type,
 * time and date, an app id and a count. Callers fill it through the setters and read it back
 * through the getters, and no value is checked or converted.
 */
package com.talvevik.database;

public class AbhyasiInfoStruct {

	private int id;
	/**
	 * Kept as an int rather than a boolean, and the class gives no meaning to particular values.
	 */
	private int isNow;
	private String Sitting_type;
	private String Sitting_time;
	private String Sitting_date;
	private String AbhyasiAppId;
	/**
	 * The count is held as text, so any numeric parsing is left to callers.
	 */
	private String noOfAbhyasi;

	public String getNoOfAbhyasi() {
		return noOfAbhyasi;
	}

	public void setNoOfAbhyasi(String noOfAbhyasi) {
		this.noOfAbhyasi = noOfAbhyasi;
	}

	public int getIsNow() {
		return isNow;
	}

	public void setIsNow(int isNow) {
		this.isNow = isNow;
	}

	public String getAbhyasiAppId() {
		return AbhyasiAppId;
	}

	public void setAbhyasiAppId(String abhyasiAppId) {
		this.AbhyasiAppId = abhyasiAppId;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getSitting_type() {
		return this.Sitting_type;
	}

	public void setSitting_type(String sitting_type) {
		this.Sitting_type = sitting_type;
	}

	public String getSitting_time() {
		return this.Sitting_time;
	}

	public void setSitting_time(String sitting_time) {
		this.Sitting_time = sitting_time;
	}

	public String getSitting_date() {
		return Sitting_date;
	}

	public void setSitting_date(String sitting_date) {
		Sitting_date = sitting_date;
	}

}
