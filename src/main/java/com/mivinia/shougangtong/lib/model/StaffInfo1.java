/*
 * Holds one staff member's directory record as plain fields with getters and setters, and carries
 * it between Android components as a Parcelable. The account state and user type are stored as raw
 * int codes and turned into StaffState or UserType only when read; the executive flag is stored as
 * 1 or 0. writeToParcel and the Parcel constructor form a pair: they must write and read the same
 * fields, with the same types, in the same sequence, or every later field is read from the wrong
 * position. Several fields declared near the end are reached through accessors with other names,
 * such as getExtra1 or getMobileAccess.
 */
package com.mivinia.shougangtong.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 数据结构定义。
 * 
 */
public class StaffInfo1 implements Parcelable {

	/**
	 * Maps each staff state to the fixed int code kept in the state field and written to the
	 * parcel: NORMAL is 0, DISABLE is 1, DELETED is 2.
	 */
	public enum StaffState {
		NORMAL(0), DISABLE(1), DELETED(2);

		/**
		 * Overloads the built-in valueOf(String) with a linear search by code; an unknown code
		 * such as 5 returns null rather than throwing, so callers of getState must handle null.
		 */
		public static StaffState valueOf(int value) {
			for (StaffState us : StaffState.values()) {
				if (value == us.getValue())
					return us;
			}
			return null;
		}

		private int state;

		private StaffState(int state) {
			this.state = state;
		}

		public int getValue() {
			return state;
		}
	}

	/**
	 * Unlike most string fields here, id has no "" default, so it is null until setId or the
	 * parcel constructor fills it.
	 */
	private String id;
	private String name = "";
	private String email = "";
	private String portrait_url = "";
	private String portrait_big_url = "";
	private String mobile = "";
	private String tel = "";
	private String depart_id = "";
	private String depart_name = "";
	private String company_id = "";
	private String duty_name = "";
	private String managerId;
	private int version;

	private String departPath;
	private String contactAlias;

	/**
	 * Raw StaffState code; the int default 0 means a fresh object reads as NORMAL.
	 */
	private int state;
	
	private String supervisor_id;
	
	/**
	 * Raw UserType code; default 0 reads as STAFF, and a code outside 0..3 makes getUserType throw
	 * IllegalArgumentException.
	 */
	private int user_type;
	
	private String supervisor_name;
	
	private int order;
	
	private String code;
	
	/**
	 * Stored as an int flag that isExecutive treats as true only when it equals 1.
	 */
	private int is_executive;

	public String getAlias() {
		return contactAlias;
	}

	public String getCode() {
		return code;
	}

	public String getCompanyId() {
		return company_id;
	}

	public String getDepartPath() {
		return departPath;
	}

	public String getDepartmentId() {
		return depart_id;
	}

	public String getDepartmentName() {
		return depart_name;
	}

	public String getDuty() {
		return duty_name;
	}

	public String getDuty_keyword_full() {
		return duty_keyword_full;
	}

	public String getDuty_keyword_initial() {
		return duty_keyword_initial;
	}

	public String getEmail() {
		return email;
	}

	public String getExtra() {
		return extra;
	}

	public int getExtra1() {
		return int_p1;
	}

	public int getExtra2() {
		return int_p2;
	}

	public String getExtra3() {
		return vchar_p3;
	}

	public String getManagerId() {
		return managerId;
	}

	public String getMobile() {
		return mobile;
	}

	public int getMobileAccess() {
		return display_mobile;
	}

	public String getName() {
		return name;
	}

	public String getName_keyword_full() {
		return name_keyword_full;
	}

	public String getName_keyword_initial() {
		return name_keyword_initial;
	}

	public int getOrder() {
		return order;
	}

	public String getPortraitBigUrl() {
		return portrait_big_url;
	}

	public String getPortraitUrl() {
		return portrait_url;
	}

	public String getStaffNo() {
		return staff_no;
	}
	
	/**
	 * Returns null when state holds a code outside 0..2, for example 7 received through a parcel.
	 */
	public StaffState getState() {
		return StaffState.valueOf(state);
	}

	public String getSupervisorId() {
		return supervisor_id;
	}

	public String getSupervisorName() {
		return supervisor_name;
	}

	public String getTel() {
		return tel;
	}

	public String getUserId() {
		return id;
	}
	
	public UserType getUserType(){
		return UserType.valueOf(user_type);
	}
	
	public int getVersion() {
		return version;
	}
	
	/**
	 * Compares the raw code directly, so it works even when getState would return null.
	 */
	public boolean isDeleted(){
		return state == StaffState.DELETED.getValue();
	}
	
	/**
	 * Any value other than exactly 1, for example 2, reads as false.
	 */
	public boolean isExecutive() {
		return is_executive == 1;
	}

	public void setAlias(String contactAlias) {
		this.contactAlias = contactAlias;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setCompanyId(String company_id) {
		this.company_id = company_id;
	}

	public void setDepartPath(String departPath) {
		this.departPath = departPath;
	}

	public void setDepartmentId(String depart_id) {
		this.depart_id = depart_id;
	}

	public void setDepartmentName(String depart_name) {
		this.depart_name = depart_name;
	}

	public void setDuty(String duty_name) {
		this.duty_name = duty_name;
	}

	public void setDuty_keyword_full(String duty_keyword_full) {
		this.duty_keyword_full = duty_keyword_full;
	}

	public void setDuty_keyword_initial(String duty_keyword_initial) {
		this.duty_keyword_initial = duty_keyword_initial;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * Normalises the boolean to 1 or 0, matching what isExecutive checks.
	 */
	public void setExecutive(boolean executive) {
		is_executive = executive ? 1 : 0;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public void setExtra1(int int_p1) {
		this.int_p1 = int_p1;
	}

	public void setExtra2(int int_p2) {
		this.int_p2 = int_p2;
	}

	public void setExtra3(String vchar_p3) {
		this.vchar_p3 = vchar_p3;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setManagerId(String managerId) {
		this.managerId = managerId;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setName_keyword_full(String name_keyword_full) {
		this.name_keyword_full = name_keyword_full;
	}

	public void setName_keyword_initial(String name_keyword_initial) {
		this.name_keyword_initial = name_keyword_initial;
	}

	public void setPortraitBigUrl(String portrait_big_url) {
		this.portrait_big_url = portrait_big_url;
	}

	public void setPortraitUrl(String portrait_url) {
		this.portrait_url = portrait_url;
	}

	public void setStaffNo(String staff_no) {
		this.staff_no = staff_no;
	}

	/**
	 * Stores only the int code; passing null throws NullPointerException at getValue().
	 */
	public void setState(StaffState state) {
		this.state = state.getValue();
	}

	public void setSupervisorId(String supervisor_id) {
		this.supervisor_id = supervisor_id;
	}

	public void setSupervisorName(String supervisor_name) {
		this.supervisor_name = supervisor_name;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	/**
	 * Stores the int code of the type; a null argument throws NullPointerException.
	 */
	public void setUserType(UserType type) {
		user_type = type.getValue();
	}
	
	public void setVersion(int version) {
		this.version = version;
	}

	/**
	 * These three are read and written only through the getExtra1/2/3 and setExtra1/2/3 accessors.
	 */
	private int int_p1;
	private int int_p2;
	private String vchar_p3 = "";

	/**
	 * Returned by getMobileAccess; no setter exists here, so it changes only through the parcel
	 * constructor.
	 */
	private int display_mobile;

	private String extra = "";
	
	private String name_keyword_initial;
	private String name_keyword_full;
	private String duty_keyword_initial;
	private String duty_keyword_full;
	private String staff_no;

	/**
	 * Leaves defaults in place: "" for most strings, null for id and the others without
	 * initialisers, and 0 for every int.
	 */
	public StaffInfo1() {
	}

	/**
	 * Android looks up this static CREATOR to rebuild objects; createFromParcel hands off to the
	 * protected Parcel constructor.
	 */
	public static final Creator<StaffInfo1> CREATOR = new Creator<StaffInfo1>() {
		@Override
		public StaffInfo1 createFromParcel(Parcel in) {
			return new StaffInfo1(in);
		}

		@Override
		public StaffInfo1[] newArray(int size) {
			return new StaffInfo1[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * This write sequence is the parcel layout and must match the read sequence in the Parcel
	 * constructor field for field.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(email);
		dest.writeString(portrait_url);
		dest.writeString(portrait_big_url);
		dest.writeString(mobile);
		dest.writeString(tel);
		dest.writeString(depart_id);
		dest.writeString(depart_name);
		dest.writeString(company_id);
		dest.writeString(duty_name);
		dest.writeString(managerId);
		dest.writeInt(version);

		dest.writeString(departPath);
		dest.writeString(contactAlias);

		// Writes the raw int code rather than the enum, so even an unknown code survives a round
		// trip unchanged.
		dest.writeInt(state);
		
		dest.writeString(supervisor_id);
		dest.writeInt(user_type);
		dest.writeString(supervisor_name);
		dest.writeInt(order);
		dest.writeString(code);
		dest.writeInt(is_executive);
		dest.writeInt(int_p1);
		dest.writeInt(int_p2);
		dest.writeString(vchar_p3);
		dest.writeInt(display_mobile);
		dest.writeString(extra);
		dest.writeString(name_keyword_initial);
		dest.writeString(name_keyword_full);
		dest.writeString(duty_keyword_initial);
		dest.writeString(duty_keyword_full);
		dest.writeString(staff_no);
	}

	/**
	 * Reads in exactly the order writeToParcel wrote; a string written as null comes back null, so
	 * fields that default to "" can hold null after a round trip.
	 */
	protected StaffInfo1(Parcel in) {
		id = in.readString();
		name = in.readString();
		email = in.readString();
		portrait_url = in.readString();
		portrait_big_url = in.readString();
		mobile = in.readString();
		tel = in.readString();
		depart_id = in.readString();
		depart_name = in.readString();
		company_id = in.readString();
		duty_name = in.readString();
		managerId = in.readString();
		version = in.readInt();

		departPath = in.readString();
		contactAlias = in.readString();

		state = in.readInt();
		
		supervisor_id = in.readString();
		user_type = in.readInt();
		supervisor_name = in.readString();
		order = in.readInt();
		code = in.readString();
		is_executive = in.readInt();
		int_p1 = in.readInt();
		int_p2 = in.readInt();
		vchar_p3 = in.readString();
		display_mobile = in.readInt();
		extra = in.readString();
		name_keyword_initial = in.readString();
		name_keyword_full = in.readString();
		duty_keyword_initial = in.readString();
		duty_keyword_full = in.readString();
		staff_no = in.readString();
	}
}
