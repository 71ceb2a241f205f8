/*
 * Holds one membership record in an organization tree as Gson deserializes it, with SerializedName
 * mapping the snake_case JSON keys onto fields. The getters for member state, member type and
 * parent type turn the stored int codes into enums on each call, so the raw codes stay as received
 * while callers see typed values. The setters take raw ints, and the path list and the other
 * fields are returned as stored.
 */
package com.mivinia.shougangtong.lib.model.internal;

import com.google.gson.annotations.SerializedName;
import com.mivinia.shougangtong.lib.model.OrganizationPathInfo;
import com.mivinia.shougangtong.lib.model.OrganizationType;

import java.util.List;

public class InternalOrganizationNodeInfo {
    public int getOrder() {
        return order;
    }

    /**
     * Maps the numeric member_state code to a named state, and each constant carries its code in
     * value.
     */
    public enum MemberState {
        NORMAL(0), FORBIDDEN(1), DELETED(2);

        int value;

        MemberState(int value) {
            this.value = value;
        }

        // Unknown values fall back to NORMAL
        public static MemberState getMemberState(int value) {
            // Scans the three constants in order. For example, 2 matches DELETED, while 7 matches
            // none and reaches the NORMAL return below.
            for (MemberState state : values()) {
                if (value == state.getValue()) {
                    return state;
                }
            }
            return NORMAL;
        }

        public int getValue() {
            return value;
        }
    }

    @SerializedName("create_dt")
    private long createDt;

    @SerializedName("member_state")
    private int memberState;

    @SerializedName("member_type")
    private int memberType;

    @SerializedName("member_uid")
    private String memberUid;

    /**
     * There is no SerializedName here, so Gson reads this from a JSON key spelled exactly "order".
     * The same holds for path.
     */
    private int order;

    @SerializedName("parent_type")
    private int parentType;

    @SerializedName("parent_uid")
    private String parentUid;

    private List<OrganizationPathInfo> path;

    @SerializedName("relation_type")
    private int relationType;

    @SerializedName("update_dt")
    private long updateDt;

    public long getCreateDt() {
        return createDt;
    }

    public MemberState getMemberState() {
        // The code is decoded on every call, not at parse time, so an unrecognized stored code
        // reads as NORMAL while memberState keeps the raw number.
        return MemberState.getMemberState(memberState);
    }

    public OrganizationType getMemberType() {
        // The raw member_type code is handed to OrganizationType.getOrganizationType, which
        // decides how unknown codes come out.
        return OrganizationType.getOrganizationType(memberType);
    }

    public String getMemberUid() {
        return memberUid;
    }

    public OrganizationType getParentType() {
        return OrganizationType.getOrganizationType(parentType);
    }

    public String getParentUid() {
        return parentUid;
    }

    public List<OrganizationPathInfo> getPath() {
        return path;
    }

    public int getRelationType() {
        return relationType;
    }

    public long getUpdateDt() {
        return updateDt;
    }

    public void setCreateDt(long createDt) {
        this.createDt = createDt;
    }

    /**
     * This takes the raw code, and the enum is only built when getMemberState reads it back.
     */
    public void setMemberState(int memberState) {
        this.memberState = memberState;
    }

    public void setMemberType(int memberType) {
        this.memberType = memberType;
    }

    public void setMemberUid(String memberUid) {
        this.memberUid = memberUid;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setParentType(int parentType) {
        this.parentType = parentType;
    }

    public void setParentUid(String parentUid) {
        this.parentUid = parentUid;
    }

    public void setPath(List<OrganizationPathInfo> path) {
        this.path = path;
    }

    public void setRelationType(int relationType) {
        this.relationType = relationType;
    }

    public void setUpdateDt(long updateDt) {
        this.updateDt = updateDt;
    }
}
