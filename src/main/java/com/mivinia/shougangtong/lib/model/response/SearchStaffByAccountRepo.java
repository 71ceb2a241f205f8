package com.mivinia.shougangtong.lib.model.response;

/**
 * One user found by searching an account name, as a friend candidate. user_type is the UserType
 * value.
 */
public class SearchStaffByAccountRepo {
    private String id;
    private String name;
    private String portrait_url;
    private String mobile;
    private Integer user_type;
    private Long update_dt;

    public String getId() {
        return id;
    }

    public String getMobile() {
        return mobile;
    }

    public String getName() {
        return name;
    }

    public String getPortraitUrl() {
        return portrait_url;
    }

    public Long getUpdateDt() {
        return update_dt;
    }

    public Integer getUserType() {
        return user_type;
    }
}
