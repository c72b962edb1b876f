/*
 * Describes one time slot for an app id. It holds a log time, a slot start and a slot end as
 * strings, an integer slot id and an IsForDelete flag.
 */
package com.talvevik.model;

public class SittingTimeModel {
	private String PreceptorAppId;
	private String LogDateTime;
	/**
	 * Start and end are plain strings; nothing here parses them or checks that the start comes
	 * before the end.
	 */
	private String SlotStartTime;
	private String SlotEndTime;
	/**
	 * Defaults to 0 when unset, so an unset id cannot be told apart from a real slot id of 0.
	 */
	private int TimeSlotId;
	/**
	 * Integer flag that is 0 until set; no allowed values are enforced.
	 */
	private int IsForDelete;

	public String getPreceptorAppId() {
		return PreceptorAppId;
	}

	public void setPreceptorAppId(String preceptorAppId) {
		PreceptorAppId = preceptorAppId;
	}

	public String getLogDateTime() {
		return LogDateTime;
	}

	public void setLogDateTime(String logDateTime) {
		LogDateTime = logDateTime;
	}

	public String getSlotStartTime() {
		return SlotStartTime;
	}

	public void setSlotStartTime(String slotStartTime) {
		SlotStartTime = slotStartTime;
	}

	public String getSlotEndTime() {
		return SlotEndTime;
	}

	public void setSlotEndTime(String slotEndTime) {
		SlotEndTime = slotEndTime;
	}

	public int getTimeSlotId() {
		return TimeSlotId;
	}

	public void setTimeSlotId(int timeSlotId) {
		TimeSlotId = timeSlotId;
	}

	public int getIsForDelete() {
		return IsForDelete;
	}

	public void setIsForDelete(int isForDelete) {
		IsForDelete = isForDelete;
	}

}
