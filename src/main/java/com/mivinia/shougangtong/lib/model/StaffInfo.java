/*
 * Models one staff member's directory record and moves it between Android components through a
 * Parcel or through Java serialization. Most fields are plain data behind getters and setters, but
 * a few are stored raw and converted on access: state and user_type are ints exposed as enums,
 * is_executive is an int exposed as a boolean, and both portrait URLs pass through a path
 * converter each time they are read. writeToParcel and the Parcel constructor must handle the same
 * fields in the same order and with the same types, because a Parcel carries no field names.
 */
package com.mivinia.shougangtong.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imkit.utils.FilePathConvertUtils;

import java.io.Serializable;
import java.util.List;

/**
 * The two transport paths carry different data: Java serialization takes every non-transient
 * field, while the Parcel path takes only the fields listed in writeToParcel.
 */
public class StaffInfo implements Parcelable, Serializable {
    /**
     * Each constant wraps the int code kept in the state field: NORMAL 0, DISABLE 1, DELETED 2.
     */
    public enum StaffState {
        NORMAL(0), DISABLE(1),
        DELETED(2);

        private int state;

        StaffState(int state) {
            this.state = state;
        }

        public int getValue() {
            return state;
        }

        /**
         * Scans the three constants for a matching code; any other code, such as 3 or -1, returns
         * null instead of throwing. This overload takes an int and sits alongside the enum's
         * built-in valueOf(String).
         */
        public static StaffState valueOf(int state) {
            for (StaffState s : StaffState.values()) {
                if (state == s.state) return s;
            }
            return null;
        }
    }


    /**
     * Many string fields default to "", but the Parcel constructor and the long constructor
     * overwrite them with whatever they receive, and that can be null.
     */
    private String name = "";

    private String id;

    private String email = "";

    private String portrait_url = "";

    private String portrait_big_url = "";

    private String mobile = "";

    private String tel = "";

    private String depart_id = "";

    private String depart_name = "";

    private String company_id = "";

    private String duty_name = "";

    private String vchar_p3 = "";

    private String extra = "";

    private String managerId;

    /**
     * Public, and like orgId, Gw, AgeLimit, jobTitle, jobDate, orgPathName and newStaffPluralities
     * it is never written to or read from the Parcel, so a copy rebuilt through CREATOR has it
     * null.
     */
    public String hx_id;

    private int version;
    private String departPath;
    private String contactAlias; // 备注名
    /**
     * Raw StaffState code; it defaults to 0, which getState maps to NORMAL.
     */
    private int state;
    private String supervisor_id; // 领导id
    private String supervisor_name;// 领导名字
    private int user_type;
    private int order;
    private String code;
    /**
     * isExecutive treats only 1 as true; any other value, such as 2, reads as false.
     */
    private int is_executive;
    private int int_p1;
    private int int_p2;
    private String name_keyword_initial;
    private String duty_keyword_initial;
    /**
     * Read by both getDisplay_mobile and getMobileAccess.
     */
    private int display_mobile;
    public String orgId;
    public String Gw;
    /**
     * 岗位
     */
    private String jobTitle;
    private String jobDate;

    public String getJobDate() {
        return jobDate;
    }

    public void setJobDate(String jobDate) {
        this.jobDate = jobDate;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getAgeLimit() {
        return AgeLimit;
    }

    public void setAgeLimit(String ageLimit) {
        AgeLimit = ageLimit;
    }

    /**
     * Public and declared after its accessors, so it can be read or set directly without
     * getAgeLimit or setAgeLimit.
     */
    public String AgeLimit;

    public void setGw(String gw) {
        Gw = gw;
    }

    public String getGw() {
        return Gw;
    }

    private String name_keyword_full;


    private String duty_keyword_full;
    private String staff_no;
    public String orgPathName;

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<NewStaffPlurality> getNewStaffPluralities() {
        return newStaffPluralities;
    }

    public void setNewStaffPluralities(List<NewStaffPlurality> newStaffPluralities) {
        this.newStaffPluralities = newStaffPluralities;
    }

    public List<NewStaffPlurality> newStaffPluralities;

    public StaffInfo() {

    }

    /**
     * Reads contactAlias; setAlias writes the same field.
     */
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

    public int getDisplay_mobile() {
        return display_mobile;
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

    /**
     * getExtra1, getExtra2 and getExtra3 expose int_p1, int_p2 and vchar_p3 under generic names.
     */
    public int getExtra1() {
        return int_p1;
    }

    public int getExtra2() {
        return int_p2;
    }

    public String getExtra3() {
        return vchar_p3;
    }

    public String getHx_id() {
        return hx_id;
    }

    public int getIs_executive() {
        return is_executive;
    }

    public String getManagerId() {
        return managerId;
    }

    public String getMobile() {
        return mobile;
    }

    /**
     * Reads the same field as getDisplay_mobile, so the two getters always return the same value.
     */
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

    public String getOrgPathName() {
        return orgPathName;
    }

    /**
     * Runs the large portrait through the same conversion as getPortraitUrl on each read.
     */
    public String getPortraitBigUrl() {
        return FilePathConvertUtils.convertToNewPath(portrait_big_url);
    }

    /**
     * Passes the stored value through FilePathConvertUtils.convertToNewPath on every call, so the
     * result can differ from what setPortraitUrl stored; writeToParcel writes the stored,
     * unconverted value.
     */
    public String getPortraitUrl() {
        return FilePathConvertUtils.convertToNewPath(portrait_url);
    }

    public String getStaffNo() {
        return staff_no;
    }

    /**
     * Reads the same staff_no field as getStaffNo.
     */
    public String getStaff_no() {
        return staff_no;
    }

    /**
     * Returns null when state holds a code other than 0, 1 or 2, for example one set through the
     * long constructor, so callers should check for null before switching on the result.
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

    /**
     * Maps the raw user_type int through UserType.valueOf on each call.
     */
    public UserType getUserType() {
        return UserType.valueOf(user_type);
    }

    public int getVersion() {
        return version;
    }

    /**
     * Compares the raw code directly, so it still works when getState would return null.
     */
    public boolean isDeleted() {
        return state == StaffState.DELETED.getValue();
    }

    /**
     * True only when is_executive is exactly 1.
     */
    public boolean isExecutive() {
        return is_executive == 1;
    }

    public void setAlias(String alias) {
        contactAlias = alias;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCompanyId(String c) {
        company_id = c;
    }

    public void setDepartPath(String dPath) {
        departPath = dPath;
    }

    public void setDepartmentId(String depart_id) {
        this.depart_id = depart_id;
    }

    public void setDepartmentName(String departmentName) {
        depart_name = departmentName;
    }

    public void setDisplay_mobile(int display) {
        display_mobile = display;
    }

    public void setDuty(String duty) {
        duty_name = duty;
    }

    public void setDuty_keyword_full(String duty_keyword_full) {
        this.duty_keyword_full = duty_keyword_full;
    }

    public void setDuty_keyword_initial(String duty_keyword_initial) {
        this.duty_keyword_initial = duty_keyword_initial;
    }

    public void setEmail(String e) {
        email = e;
    }

    /**
     * Stores 1 for true and 0 for false, the values isExecutive reads back.
     */
    public void setExecutive(boolean executive) {
        is_executive = executive ? 1 : 0;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setExtra1(int extra) {
        int_p1 = extra;
    }

    public void setExtra2(int extra) {
        int_p2 = extra;
    }

    public void setExtra3(String extra) {
        this.vchar_p3 = extra;
    }

    public void setHx_id(String hx_id) {
        this.hx_id = hx_id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Stores any int unchecked; a value such as 2 makes isExecutive return false.
     */
    public void setIs_executive(int is_executive) {
        this.is_executive = is_executive;
    }

    public void setManagerId(String m) {
        managerId = m;
    }

    public void setMobile(String phoneNumber) {
        mobile = phoneNumber;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setName_keyword_full(String name_full) {
        name_keyword_full = name_full;
    }

    public void setName_keyword_initial(String name_initial) {
        name_keyword_initial = name_initial;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setOrgPathName(String orgPathName) {
        this.orgPathName = orgPathName;
    }

    public void setPortraitBigUrl(String url) {
        portrait_big_url = url;

    }

    public void setPortraitUrl(String portraitUrl) {
        portrait_url = portraitUrl;
    }

    public void setStaffNo(String staff_no) {
        this.staff_no = staff_no;
    }

    public void setStaff_no(String staff_no) {
        this.staff_no = staff_no;
    }

    /**
     * state must not be null, because getValue is called on it. This path can store only the three
     * StaffState codes, whereas the long constructor accepts any int.
     */
    public void setState(StaffState state) {
        this.state = state.getValue();
    }

    public void setSupervisorId(String supervisorId) {
        supervisor_id = supervisorId;
    }

    public void setSupervisorName(String supervisorName) {
        supervisor_name = supervisorName;
    }

    public void setTel(String t) {
        tel = t;
    }

    /**
     * type must not be null, because getValue is called on it.
     */
    public void setUserType(UserType type) {
        this.user_type = type.getValue();
    }

    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public int describeContents() {
        // 0 says the flattened object holds no file descriptors or other special objects.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the read order in StaffInfo(Parcel), with ints such as version,
        // state, user_type and order placed among the strings. Adding, removing or moving a field
        // on one side but not the other shifts every later read.
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.email);
        dest.writeString(this.portrait_url);
        dest.writeString(this.portrait_big_url);
        dest.writeString(this.mobile);
        dest.writeString(this.tel);
        dest.writeString(this.depart_id);
        dest.writeString(this.depart_name);
        dest.writeString(this.company_id);
        dest.writeString(this.duty_name);
        dest.writeString(this.managerId);
        dest.writeInt(this.version);
        dest.writeString(this.departPath);
        dest.writeString(this.contactAlias);
        dest.writeInt(this.state);
        dest.writeString(this.supervisor_id);
        dest.writeInt(this.user_type);
        dest.writeString(this.supervisor_name);
        dest.writeInt(this.order);
        dest.writeString(this.code);
        dest.writeInt(this.is_executive);
        dest.writeInt(this.int_p1);
        dest.writeInt(this.int_p2);
        dest.writeString(this.vchar_p3);
        // display_mobile sits between vchar_p3 and extra both here and in the reader, even though
        // the long constructor takes it last.
        dest.writeInt(this.display_mobile);
        dest.writeString(this.extra);
        dest.writeString(this.name_keyword_initial);
        dest.writeString(this.name_keyword_full);
        dest.writeString(this.duty_keyword_initial);
        dest.writeString(this.duty_keyword_full);
        dest.writeString(this.staff_no);
    }

    /**
     * Reads the fields back in exactly the order writeToParcel wrote them. A mismatch in order or
     * type does not raise an error; each later field just takes a neighbour's value.
     */
    protected StaffInfo(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.email = in.readString();
        this.portrait_url = in.readString();
        this.portrait_big_url = in.readString();
        this.mobile = in.readString();
        this.tel = in.readString();
        this.depart_id = in.readString();
        this.depart_name = in.readString();
        this.company_id = in.readString();
        this.duty_name = in.readString();
        this.managerId = in.readString();
        this.version = in.readInt();
        this.departPath = in.readString();
        this.contactAlias = in.readString();
        this.state = in.readInt();
        this.supervisor_id = in.readString();
        this.user_type = in.readInt();
        this.supervisor_name = in.readString();
        this.order = in.readInt();
        this.code = in.readString();
        this.is_executive = in.readInt();
        this.int_p1 = in.readInt();
        this.int_p2 = in.readInt();
        this.vchar_p3 = in.readString();
        this.display_mobile = in.readInt();
        this.extra = in.readString();
        this.name_keyword_initial = in.readString();
        this.name_keyword_full = in.readString();
        this.duty_keyword_initial = in.readString();
        this.duty_keyword_full = in.readString();
        this.staff_no = in.readString();
    }

    /**
     * Android rebuilds StaffInfo from a Parcel through this public static final field, so its name
     * and modifiers must stay as they are.
     */
    public static final Creator<StaffInfo> CREATOR = new Creator<StaffInfo>() {
        @Override
        public StaffInfo createFromParcel(Parcel source) {
            return new StaffInfo(source);
        }

        @Override
        public StaffInfo[] newArray(int size) {
            // Returns an array of nulls of the requested size for the Parcel machinery to fill.
            return new StaffInfo[size];
        }
    };

    /**
     * Takes the parcelled fields in parcel order, but display_mobile at the end. hx_id, orgId,
     * Gw, AgeLimit, jobTitle, jobDate, orgPathName and newStaffPluralities keep their defaults.
     */
    public StaffInfo(String id, String name, String email, String portrait_url, String portrait_big_url, String mobile, String tel, String depart_id, String depart_name, String company_id, String duty_name, String managerId, int version, String departPath, String contactAlias, int state, String supervisor_id, int user_type, String supervisor_name, int order, String code, int is_executive, int int_p1, int int_p2, String vchar_p3, String extra, String name_keyword_initial, String name_keyword_full, String duty_keyword_initial, String duty_keyword_full, String staff_no, int display_mobile) {
        // Field initializers run before these assignments, so passing null for a string replaces
        // its "" default instead of keeping it.
        this.id = id;
        this.name = name;
        this.email = email;
        this.portrait_url = portrait_url;
        this.portrait_big_url = portrait_big_url;
        this.mobile = mobile;
        this.tel = tel;
        this.depart_id = depart_id;
        this.depart_name = depart_name;
        this.company_id = company_id;
        this.duty_name = duty_name;
        this.managerId = managerId;
        this.version = version;
        this.departPath = departPath;
        this.contactAlias = contactAlias;
        this.state = state;
        this.supervisor_id = supervisor_id;
        this.user_type = user_type;
        this.supervisor_name = supervisor_name;
        this.order = order;
        this.code = code;
        this.is_executive = is_executive;
        this.int_p1 = int_p1;
        this.int_p2 = int_p2;
        this.vchar_p3 = vchar_p3;
        this.extra = extra;
        this.name_keyword_initial = name_keyword_initial;
        this.name_keyword_full = name_keyword_full;
        this.duty_keyword_initial = duty_keyword_initial;
        this.duty_keyword_full = duty_keyword_full;
        this.staff_no = staff_no;
        this.display_mobile = display_mobile;
    }
}
