/*
 * Holds three strings for a past sitting: a seeker id, a name and a date. The constructor sets all
 * three at once, setters can replace any of them later, and no value is checked for null or
 * format.
 */
package com.talvevik.database;

public class SeekerPreviousSittings {
	
		private String seekerId,perceptorName,sittingDate;

		public SeekerPreviousSittings(String seekerId,String perceptorName,String sittingDate) 
		{
			this.seekerId=seekerId;
			this.perceptorName=perceptorName;
			this.sittingDate=sittingDate;
		}

		public String getSeekerId() {
			return seekerId;
		}

		public void setSeekerId(String seekerId) {
			this.seekerId = seekerId;
		}

		public String getPerceptorName() {
			return perceptorName;
		}

		public void setPerceptorName(String perceptorName) {
			this.perceptorName = perceptorName;
		}

		public String getSittingDate() {
			return sittingDate;
		}

		public void setSittingDate(String sittingDate) {
			this.sittingDate = sittingDate;
		}
		
		
}
