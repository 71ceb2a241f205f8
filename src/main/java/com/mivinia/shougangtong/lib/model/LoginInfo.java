/*
 * Holds the answer to a login call, filled by Gson. Most fields match their JSON keys by their
 * exact snake_case names, while staff and 3rd_auth_info are mapped through @SerializedName. It is
 * Serializable, so the whole answer, including the nested staff and status entries, can be passed
 * as one object. getCompanyId and getMobileAccess read through the staff object rather than
 * storing their own values.
 */
package com.mivinia.shougangtong.lib.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class LoginInfo implements Serializable {
    private long unlock_expired_time;
    private long retry_count;

    private String token;
    /**
     * Starts at -1, so an answer without this key keeps -1 (Gson runs the field initializer
     * through the implicit no-argument constructor) and can be told apart from a sent 0.
     */
    private int password_security = -1;
    private String userToken;
    private int user_type;

    @SerializedName("staff")
    private StaffInfo staffInfo;

    @SerializedName("3rd_auth_info")
    private String otherPartyAuthInfo;

    private String extra;
    private List<LoginStatusEntity> login_status;

    /**
     * The company of the logged-in staff; null when the answer carried no staff.
     */
    public String getCompanyId() {
        return staffInfo != null ? staffInfo.getCompanyId() : null;
    }

    public String getExtra() {
        return extra;
    }

    public List<LoginStatusEntity> getLoginStatus() {
        return login_status;
    }

    /**
     * Unlike getCompanyId, there is no null check, so the caller must make sure staff info is
     * present. Otherwise this throws NullPointerException. It returns true only when the staff
     * value is exactly 1; for example, 2 yields false.
     */
    public boolean getMobileAccess() {
        return staffInfo.getMobileAccess() == 1;
    }

    public String getOtherPartyAuthInfo() {
        return otherPartyAuthInfo;
    }

    public int getPwdSecurity() {
        return password_security;
    }

    public long getRetryCount() {
        return retry_count;
    }

    public StaffInfo getStaffInfo() {
        return staffInfo;
    }

    public String getToken() {
        return token;
    }

    public long getUnlockExpiredTime() {
        return unlock_expired_time;
    }

    public String getUserToken() {
        return userToken;
    }

    /**
     * Converts the raw user_type number through UserType.valueOf on each call.
     */
    public UserType getUserType() {
        return UserType.valueOf(user_type);
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setOtherPartyAuthInfo(String otherPartyAuthInfo) {
        this.otherPartyAuthInfo = otherPartyAuthInfo;
    }

    public void setStaffInfo(StaffInfo staffInfo) {
        this.staffInfo = staffInfo;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    /**
     * One entry of the login_status list. The five-argument constructor lets code build entries
     * locally with the same shape Gson produces.
     */
    public static class LoginStatusEntity implements Serializable {
        private String targetId;
        private String title;
        private int type;
        private String value;
        private long updateDt;

        public LoginStatusEntity() {
        }

        public LoginStatusEntity(int type, String targetId, String title, String value, long updateDt) {
            this.type = type;
            this.targetId = targetId;
            this.title = title;
            this.value = value;
            this.updateDt = updateDt;
        }

        public String getTitle() {
            return title;
        }

        public long getUpdateDt() {
            return updateDt;
        }

        public String getValue() {
            return value;
        }

        public void setUpdateDt(long updateDt) {
            this.updateDt = updateDt;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
