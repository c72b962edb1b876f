package com.talvevik.model;

import java.util.ArrayList;
import java.util.List;

public class FinalSittingArrayModel {

	private List<FinalSittingModel> ArySeeker = new ArrayList<FinalSittingModel>();

	public List<FinalSittingModel> getAnySeeker() {
		return ArySeeker;
	}

	public void setAnySeeker(List<FinalSittingModel> arySeeker) {
		ArySeeker = arySeeker;
	}
}
