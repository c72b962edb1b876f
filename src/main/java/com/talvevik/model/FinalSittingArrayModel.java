/*
 * Wraps a list of FinalSittingModel entries, starting empty, exposed through a getter and setter.
 */
package com.talvevik.model;

import java.util.ArrayList;
import java.util.List;

public class FinalSittingArrayModel {

	private List<FinalSittingModel> ArySeeker = new ArrayList<FinalSittingModel>();

	public List<FinalSittingModel> getArySeeker() {
		// Returns the held list itself, so callers' edits change this model.
		return ArySeeker;
	}

	public void setArySeeker(List<FinalSittingModel> arySeeker) {
		ArySeeker = arySeeker;
	}
}
