package com.mivinia.uniappplugin;

/**
 * A mini program in the stored lists of UniappStore (kept as JSON): its app id, name and
 * sub-app id. Two entries are the same program when their app ids are equal.
 */
public class UniappBean {
    private String appId;
    private String appName;
    private String subAppId;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getSubAppId() {
        return subAppId;
    }

    public void setSubAppId(String subAppId) {
        this.subAppId = subAppId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof UniappBean)) {
            return false;
        }
        String otherId = ((UniappBean) o).appId;
        return appId == null ? otherId == null : appId.equals(otherId);
    }

    @Override
    public int hashCode() {
        return appId == null ? 0 : appId.hashCode();
    }
}
