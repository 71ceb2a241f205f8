package com.mivinia.shougangtong.lib.config.model;

import com.google.gson.annotations.SerializedName;

/**
 * Feature-config section "group": the robot that posts group approvals.
 */
public class Group {

    @SerializedName(value = "approval_robot_id")
    private String approvalRobotId;

    public Group() {
    }

    public String getApprovalRobotId() {
        return approvalRobotId;
    }

}
