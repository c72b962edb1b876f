/*
 * Holds one time slot record as plain mutable fields, filled either through the six-argument
 * constructor or one field at a time through the setters, with no checks on any value.
 */
package com.talvevik.database;

public class SittingTimeInfoStruct {
    private int slot_id;
    /**
     * Start time, end time and set_date are stored exactly as the caller supplies them and are
     * never parsed or compared here, so keeping their format consistent is left to callers.
     */
    private String start_time;
    private String end_time;
    private int uplodataion_status;
    private String perceptorId;
    private String set_date;

    /**
     * Leaves both int fields at 0 and all four String fields null until the setters are called.
     */
    public SittingTimeInfoStruct() {
    }

    /**
     * The argument order is not the field order: set_date comes fourth, ahead of
     * uplodataion_status, then perceptorId.
     */
    public SittingTimeInfoStruct(int slot_id,String start_time,String end_time,String set_date,int uplodataion_status,String perceptorId) {
        this.slot_id = slot_id;
        this.start_time = start_time;
        this.end_time = end_time;
        this.set_date = set_date;
        this.uplodataion_status = uplodataion_status;
        this.perceptorId = perceptorId;
    }

    public String getPerceptorId() {
        return perceptorId;
    }

    public void setPerceptorId(String perceptorId) {
        this.perceptorId = perceptorId;
    }

    public int getUplodataion_status() {
        return uplodataion_status;
    }

    public void setUplodataion_status(int uplodataion_status) {
        this.uplodataion_status = uplodataion_status;
    }

    public String getSet_date() {
        return set_date;
    }

    public void setSet_date(String set_date) {
        this.set_date = set_date;
    }

    public int getSlot_id() {
        return slot_id;
    }

    public void setSlot_id(int slot_id) {
        this.slot_id = slot_id;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }


}
