package com.mivinia.shougangtong.lib.model.internal;

import com.mivinia.shougangtong.lib.model.GroupMemberInfo;

import java.util.List;

/**
 * The answer of GET /groups/{id}/members: the members under "data".
 */
public class InternalGroupMemberListInfo {
    private List<GroupMemberInfo> data;

    public List<GroupMemberInfo> getData() {
        return data;
    }
}
