/*
 * Holds two integer counts, Abhyashi and Seeker, both 0 until set and stored without checks.
 */
package com.talvevik.model;

public class RequestCounts {
	  private int Abhyashi;
	  private int Seeker;

	     public int getAbhyashi() {
		return Abhyashi;
	}
	public void setAbhyashi(int abhyashi) {
		Abhyashi = abhyashi;
	}
	public int getSeeker() {
		return Seeker;
	}
	public void setSeeker(int seeker) {
		Seeker = seeker;
	}
	 
}
