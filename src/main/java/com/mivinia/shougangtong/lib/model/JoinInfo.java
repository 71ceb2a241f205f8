package com.mivinia.shougangtong.lib.model;

/**
 * How a user came to join a group (by scanning its QR code, or invited by a member) and who did
 * it. Sent as JSON in the join request and read back from the member-changed notice.
 */
public class JoinInfo {

    public enum ActionType {
        UNKNOWN,
        SCANNER,
        GROUP_INVITE
    }

    private String operatorId;
    private String operatorName;
    private ActionType type;

    public JoinInfo() {
    }

    public String getOperatorId() {
        return operatorId;
    }

    public ActionType getType() {
        return type;
    }

    public void setOperatorId(String operatorId) {
        this.operatorId = operatorId;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public void setType(ActionType type) {
        this.type = type;
    }
}
