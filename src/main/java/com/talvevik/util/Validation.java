package com.talvevik.util;

import android.util.Patterns;

public class Validation {

	//Error messages
	public static String incorrectEmail = "Please enter valid Email!";
	public static String incorrectMobile = "Please enter valid Mobile Number!";
	public static String emptyName = "Please enter Name!";
	public static String emptyCity = "Please enter city!";
	public static String emptyPassword = "Please enter Password!";
	
	/**
	 * Method to check input email is in valid format or not
	 * @param email Email address to be validated
	 * @return true if email is in correct format else return false
	 */

	public static boolean isValidEmail(String email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * 
	 * Method to check input phone number is in valid format or not
	 * @param phone Phone number to be validated
	 * @return true if phone number is in valid format else return false.
	 */
	public static boolean isValidPhone(String phone) {
		boolean check = true;
		// Length counts every character, separators included, so "555-123-4567" (12) passes this
		// bound.
		if (phone.length()<10 || phone.length() > 15) {
			check = false;
		} else {
			if (!Patterns.PHONE.matcher(phone).matches()) {
				check = false;
			}
		}
		return check;
	}

	/**
	 * Method to check number is valid or not
	 * @param str Text to be parsed as an integer
	 * @return true if the text is a valid integer else false
	 */
	public static boolean isValidNumber(String str) {
		boolean isValid = true;
		try {
			// Only the thrown exception matters here; null input also raises
			// NumberFormatException, so it yields false.
			Integer.parseInt(str);
		} catch (NumberFormatException e) {
			isValid = false;
			e.printStackTrace();
		}
		return isValid;
	}
	
	/**
	 * Method to check input amount is valid or not
	 * @param amount to be validated
	 * @return true if amount is valid else false
	 */
	public static boolean isValidAmount(String amount) {
		boolean check = true;
		// Accepts whole numbers of at least 100. The length check rejects one- and two-character
		// input before parsing, and values past int range fail parsing: "100" passes, "99" and
		// "3000000000" fail.
		if(amount.length()>2 && isValidNumber(amount)){
			int intAmount = Integer.parseInt(amount);
			if(intAmount<100){
				check = false;
			}
		}else
			check=false;
		return check;
	}
	
}
