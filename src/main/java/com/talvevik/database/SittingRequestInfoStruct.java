/*
 * Holds one sitting request as a plain mutable record with no logic. It keeps strings for
 * identifiers, type, request date, count and image paths, and int flags for selection, visibility,
 * feedback, seeker and final-sitting state. Several accessors are named differently from the
 * fields they touch: getAbhyasi_id reads AppID, getSitting_date reads RequestedOn, getReqId reads
 * RequestID and getName reads AbhyashiName.
 */
package com.talvevik.database;

public class SittingRequestInfoStruct {

    private String AbhyashiName;
    private String AppID;
    private String SittingType;
    private String RequestedOn;
    /**
     * The count is kept as a String, not a number, so callers must parse it before doing any
     * arithmetic on it.
     */
    private String NoOfAbhyashi;
    private String ServerImagePath;
    private String imagePath;
    private String perceptorId;
    private int IsSelected;
    private int IsForEnd;
    /**
     * Starts at 1 while every other int field starts at 0, so a new record counts as visible until
     * setCanSee changes it.
     */
    private int canSee = 1;
    private int RequestID;
    private int feedbackGivenStatus = 0; //default feedback is not given at the time of availed
    private int isCheckable;
    private int isSeeker;
    private int isFinalSitting;


    /**
     * Leaves every String null and every int 0 except canSee, which stays 1; fields are filled
     * afterwards through the setters.
     */
    public SittingRequestInfoStruct() {
    }

    /**
     * Fills only the ID, type, date, perceptor, end flag and request ID; name, count, image paths
     * and the other flags keep their defaults (null, 0, and canSee 1). The first four parameters
     * are all Strings, so swapping two of them at a call site still compiles.
     */
    public SittingRequestInfoStruct(String abhyasi_id, String sitting_type,String sitting_date,String perceptorId,int IsForEnd,int reqId) {
        this.AppID = abhyasi_id;
        this.SittingType = sitting_type;
        this.RequestedOn = sitting_date;
        this.perceptorId = perceptorId;
        this.IsForEnd = IsForEnd;
        this.RequestID = reqId;
    }

    public int getCanSee() {
        return canSee;
    }

    public void setCanSee(int canSee) {
        this.canSee = canSee;
    }

    public String getAbhyasi_id() {
        return AppID;
    }

    public void setAbhyasi_id(String abhyasi_id) {
        this.AppID = abhyasi_id;
    }

    public String getSitting_type() {
        return SittingType;
    }

    public void setSitting_type(String sitting_type) {
        this.SittingType = sitting_type;
    }

    public String getSitting_date() {
        return RequestedOn;
    }

    public void setSitting_date(String sitting_date) {
        this.RequestedOn = sitting_date;
    }

    public String getPerceptorId() {
        return perceptorId;
    }

    public void setPerceptorId(String perceptorId) {
        this.perceptorId = perceptorId;
    }

    public int getIsForEnd() {
        return IsForEnd;
    }

    public void setIsForEnd(int isForEnd) {
        IsForEnd = isForEnd;
    }

    public int getReqId() {
        return RequestID;
    }

    public void setReqId(int reqId) {
        this.RequestID = reqId;
    }

    public int getIsSelected() {
        return IsSelected;
    }

    public void setIsSelected(int isSelected) {
        this.IsSelected = isSelected;
    }

    public String getName() {
        return AbhyashiName;
    }

    public void setName(String name) {
        this.AbhyashiName = name;
    }


    public String getNoOfAbhyashi() {
        return NoOfAbhyashi;
    }

    public void setNoOfAbhyashi(String noOfAbhyashi) {
        NoOfAbhyashi = noOfAbhyashi;
    }

    public String getServerImagePath() {
        return ServerImagePath;
    }

    public void setServerImagePath(String serverImagePath) {
        this.ServerImagePath = serverImagePath;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public int getFeedbackGivenStatus() {
        return feedbackGivenStatus;
    }

    public void setFeedbackGivenStatus(int feedbackGivenStatus) {
        this.feedbackGivenStatus = feedbackGivenStatus;
    }

    public int getIsCheckable() {
        return isCheckable;
    }

    public void setIsCheckable(int isCheckable) {
        this.isCheckable = isCheckable;
    }

    public int getIsSeeker() {
        return isSeeker;
    }

    public void setIsSeeker(int isSeeker) {
        this.isSeeker = isSeeker;
    }

    public int getIsFinalSitting() {
        return isFinalSitting;
    }

    public void setIsFinalSitting(int isFinalSitting) {
        this.isFinalSitting = isFinalSitting;
    }
}
