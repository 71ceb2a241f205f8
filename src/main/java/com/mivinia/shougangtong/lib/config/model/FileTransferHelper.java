package com.mivinia.shougangtong.lib.config.model;

import com.google.gson.annotations.SerializedName;

/**
 * Feature-config section "file": the robot that acts as the file transfer helper.
 */
public class FileTransferHelper {

    @SerializedName(value = "robot_id")
    private String robotId;

    public FileTransferHelper() {
    }

    public String getRobotId() {
        return robotId;
    }

}
