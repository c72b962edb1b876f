package com.talvevik.database;

import java.io.Serializable;

/**
 * Serializable holder for one contact record. Several accessor names differ from the fields they
 * read and write.
 */
public class ContactInfoStruct implements Serializable {

	
	/**
	 * Neither constructor sets Status, so it stays 0 until setStatus is called.
	 */
	private int Status;
	public int getStatus() {
		return Status;
	}

	public void setStatus(int status) {
		Status = status;
	}

	/**
	 * Keeping this value fixed lets previously serialized instances still load after compatible
	 * field changes. Changing it makes old streams fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	
    private String UpdateContact_Id;
    /**
     * Reads UpdateContact_Id, which the full constructor fills from its last argument.
     */
    public String getUpdate_No() {
		return UpdateContact_Id;
	}

	public void setUpdate_No(String update_No) {
		UpdateContact_Id = update_No;
	}

	private String Type="";
	/**
	 * Both constructors overwrite this initial 1. The empty constructor sets 0, and the full one
	 * parses its string argument.
	 */
	private  int contact_Progress_Image_Uploadation_Status=1;
	private String Contact_Id;
	private String Person_Name;
	private String Designation;
	private String ContactNo1;
	private String ContactNo2;
	private String EmailId;
	private String _contact_Person_Vcard;
	private String Project_No;
	private String AddedByAndroidAppId;
	private  int _uploadation_Status;
	private String _contact_Person_Vcard_Id;
	private String _contact_Person_Vcard_Uploadation_Status;
	private String _contact_Person_Vcard_Image_Sdcard_Path;
	private String VisitCardImagePath1;

	/**
	 * To get Contact Image Uploadation Status
	 */
	public int getContact_Progress_Image_Uploadation_Status() {
		return contact_Progress_Image_Uploadation_Status;
	}

	/**
	 * To set Contact Image Uploadation Status
	 */
	public void setContact_Progress_Image_Uploadation_Status(
			int contact_Progress_Image_Uploadation_Status) {
		this.contact_Progress_Image_Uploadation_Status = contact_Progress_Image_Uploadation_Status;
	}

	// Empty constructor
	public ContactInfoStruct() {
		// Strings start empty here, except Contact_Id, AddedByAndroidAppId and UpdateContact_Id,
		// which stay null.
		Person_Name = "";
		Designation = "";
		ContactNo1 = "";
		ContactNo2 = "";
		EmailId = "";
		_contact_Person_Vcard = "";
		Project_No = "";
		_uploadation_Status = 0;
		_contact_Person_Vcard_Id = "";
		// This status is text, so its default is "0" rather than an empty string.
		_contact_Person_Vcard_Uploadation_Status = "0";
		_contact_Person_Vcard_Image_Sdcard_Path = "";
		VisitCardImagePath1 = "";
		Type="";
		contact_Progress_Image_Uploadation_Status=0;
	}

	// constructor
	public ContactInfoStruct(String _contact_Person_Id,
			String _contact_Person_Name, String _contact_Person_Designation,
			String _contact_Person_Phone_Number1,
			String _contact_Person_Phone_Number2,
			String _contact_Person_Email, String _contact_Person_Vcard,
			String _enquiry_Id, String _enquiry_Added_By, int _uploadation_Status,
			String _contact_Person_Vcard_Id,
			String _contact_Person_Vcard_Uploadation_Status,
			String _expected,String _duration, String _decision_Makers,
			String _threat_Processors,
			String _contact_Person_Vcard_Image_Sdcard_Path,
			String _contact_Person_Vcard_Image_Server_Path,String _type,
			String contact_Progress_Image_Uploadation_Status,String update_No) {
		Contact_Id = _contact_Person_Id;
		Person_Name = _contact_Person_Name;
		Designation = _contact_Person_Designation;
		ContactNo1 = _contact_Person_Phone_Number1;
		ContactNo2 = _contact_Person_Phone_Number2;
		EmailId = _contact_Person_Email;
		this._contact_Person_Vcard = _contact_Person_Vcard;
		Project_No = _enquiry_Id;
		AddedByAndroidAppId = _enquiry_Added_By;
		this._uploadation_Status = _uploadation_Status;
		this._contact_Person_Vcard_Id = _contact_Person_Vcard_Id;
		this._contact_Person_Vcard_Uploadation_Status = _contact_Person_Vcard_Uploadation_Status;
		this._contact_Person_Vcard_Image_Sdcard_Path = _contact_Person_Vcard_Image_Sdcard_Path;
		VisitCardImagePath1 = _contact_Person_Vcard_Image_Server_Path;
		Type=_type;
		// The string must be a decimal integer, for example "2" gives 2. A null, empty or
		// non-numeric value throws NumberFormatException and the object is not built.
		this.contact_Progress_Image_Uploadation_Status = Integer.parseInt(contact_Progress_Image_Uploadation_Status);
		UpdateContact_Id = update_No;
	}

	// getting ID
	public String get_contact_Person_Id() {
		return Contact_Id;
	}

	// getting Type
	public String get_type() {
		return Type;
	}

	// setting type
	public void set_type(String _type) {
		Type = _type;
	}

	// setting id
	public void set_contact_Person_Id(String _contact_Person_Id) {
		Contact_Id = _contact_Person_Id;
	}

	// getting Person Name
	public String get_contact_Person_Name() {
		return Person_Name;
	}

	// setting person name
	public void set_contact_Person_Name(String _contact_Person_Name) {
		Person_Name = _contact_Person_Name;
	}

	// getting Designation
	public String get_contact_Person_Designation() {
		return Designation;
	}

	// setting designation
	public void set_contact_Person_Designation(
			String _contact_Person_Designation) {
		Designation = _contact_Person_Designation;
	}

	// getting Person Phone1
	public String get_contact_Person_Phone_Number1() {
		return ContactNo1;
	}

	public void set_contact_Person_Phone_Number1(
			String _contact_Person_Phone_Number1) {
		ContactNo1 = _contact_Person_Phone_Number1;
	}

	// getting Person Phone2
	public String get_contact_Person_Phone_Number2() {
		return ContactNo2;
	}

	// setting contact number
	public void set_contact_Person_Phone_Number2(
			String _contact_Person_Phone_Number2) {
		ContactNo2 = _contact_Person_Phone_Number2;
	}

	// getting Email
	public String get_contact_Person_Email() {
		return EmailId;
	}

	// setting Email
	public void set_contact_Person_Email(String _contact_Person_Email) {
		EmailId = _contact_Person_Email;
	}

	// getting vCard
	public String get_contact_Person_Vcard() {
		return _contact_Person_Vcard;
	}

	// setting vCard
	public void set_contact_Person_Vcard(String _contact_Person_Vcard) {
		this._contact_Person_Vcard = _contact_Person_Vcard;
	}

	// getting Enquiry Id
	public String get_enquiry_Id() {
		// The enquiry id is kept in Project_No, and the constructor and set_enquiry_Id write that
		// same field.
		return Project_No;
	}

	// setting enquiry id
	public void set_enquiry_Id(String _enquiry_Id) {
		Project_No = _enquiry_Id;
	}

	// getting enquiry added id
	public String get_enquiry_Added_By() {
		// The "added by" value lives in AddedByAndroidAppId, and it is null after the empty
		// constructor.
		return AddedByAndroidAppId;
	}

	// setting enquiry added id
	public void set_enquiry_Added_By(String _enquiry_Added_By) {
		AddedByAndroidAppId = _enquiry_Added_By;
	}

	// getting uploadation_Status
	public int get_uploadation_Status() {
		return _uploadation_Status;
	}

	// setting uploadation_Status
	public void set_uploadation_Status(int _uploadation_Status) {
		this._uploadation_Status = _uploadation_Status;
	}

	// getting vCard Id
	public String get_contact_Person_Vcard_Id() {
		return _contact_Person_Vcard_Id;
	}

	// setting vCard Id
	public void set_contact_Person_Vcard_Id(String _contact_Person_Vcard_Id) {
		this._contact_Person_Vcard_Id = _contact_Person_Vcard_Id;
	}

	public String get_contact_Person_Vcard_Uploadation_Status() {
		return _contact_Person_Vcard_Uploadation_Status;
	}

	public void set_contact_Person_Vcard_Uploadation_Status(
			String _contact_Person_Vcard_Uploadation_Status) {
		this._contact_Person_Vcard_Uploadation_Status = _contact_Person_Vcard_Uploadation_Status;
	}

	public String get_contact_Person_Vcard_Image_Sdcard_Path() {
		return _contact_Person_Vcard_Image_Sdcard_Path;
	}

	public void set_contact_Person_Vcard_Image_Sdcard_Path(
			String _contact_Person_Vcard_Image_Sdcard_Path) {
		this._contact_Person_Vcard_Image_Sdcard_Path = _contact_Person_Vcard_Image_Sdcard_Path;
	}

	public String get_contact_Person_Vcard_Image_Server_Path() {
		// The server image path is kept in VisitCardImagePath1, and it starts as "" in the empty
		// constructor.
		return VisitCardImagePath1;
	}

	public void set_contact_Person_Vcard_Image_Server_Path(
			String _contact_Person_Vcard_Image_Server_Path) {
		this.VisitCardImagePath1 = _contact_Person_Vcard_Image_Server_Path;
	}

}
