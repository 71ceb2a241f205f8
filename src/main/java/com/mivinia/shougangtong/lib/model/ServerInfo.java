/*
 * Holds server build details as four strings: branch, build time, commit id and version. The
 * fields use snake_case names while the accessors use camelCase, so getBuildTime and getCommitId
 * read build_time and commit_id. The fields have no access modifier, so code in the same package
 * can read them directly.
 */
package com.mivinia.shougangtong.lib.model;

/**
 * 服务器信息model
 */

public class ServerInfo {

    /**
     * 代码分支
     */
    String branch;

    /**
     * 打包时间
     */
    String build_time;

    /**
     * git commit id
     */
    String commit_id;

    /**
     * 服务器版本号
     */
    String version;

    public String getBranch() {
        return branch;
    }

    public String getBuildTime() {
        return build_time;
    }

    public String getCommitId() {
        return commit_id;
    }

    public String getVersion() {
        return version;
    }

    public void setBranch(String branch) {
        this.branch = branch;
    }

    public void setBuildTime(String build_time) {
        this.build_time = build_time;
    }

    public void setCommitId(String commit_id) {
        this.commit_id = commit_id;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
