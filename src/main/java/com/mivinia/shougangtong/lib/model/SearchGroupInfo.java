/*
 * Holds one group search result. It records the group's identity, name, portrait and member count,
 * and where the query matched in the group name. It also records the first member whose name or
 * alias matched, with its own match bounds, plus the full list of matching members. Equality and
 * hashing use only id, so two results for the same group count as duplicates in a HashSet or as
 * the same HashMap key even when their match data differs.
 */
package com.mivinia.shougangtong.lib.model;

import java.util.List;

public class SearchGroupInfo {
    private String id;
    // 群(讨论组)名称
    private String groupName;
    private int type;
    // 匹配时开始字符位置
    private int groupNameMatchStart = -1;
    // 匹配时结束字符位置
    private int groupNameMatchEnd = -1;
    // 头像
    private String groupPortraitUrl;
    // 成员个数
    private int memberCnt;
    // 匹配到的成员
    private String firstMatchMemberName;
    // 匹配成员备注名称
    private String firstMatchMemberAlias;
    // 匹配到的成员名称开始匹配位置
    private int firstMatchMemberNameMatchStart = -1;
    // 匹配到的成员名称结束匹配位置
    private int firstMatchMemberNameMatchEnd = -1;
    // 匹配成员名称备注开始匹配位置
    private int firstMatchMemberAliasMatchStart = -1;
    // 匹配成员名称备注结束匹配位置
    private int firstMatchMemberAliasMatchEnd = -1;
    // 全部匹配的成员列表
    private List<SearchStaffInfo> matchMemberList;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Uses an exact class comparison instead of instanceof, so a subclass instance never
        // equals a SearchGroupInfo even when the ids match.
        if (o == null || SearchGroupInfo.class != o.getClass()) {
            return false;
        }
        SearchGroupInfo info = (SearchGroupInfo) o;
        // Compares only id. id must be set before the object is compared: a null id on this side
        // throws a NullPointerException here, while a null id on the other side gives false.
        return id.equals(info.id);
    }

    public String getFirstMatchMemberAlias() {
        return firstMatchMemberAlias;
    }

    public int getFirstMatchMemberAliasMatchEnd() {
        return firstMatchMemberAliasMatchEnd;
    }

    public int getFirstMatchMemberAliasMatchStart() {
        return firstMatchMemberAliasMatchStart;
    }

    public String getFirstMatchMemberName() {
        return firstMatchMemberName;
    }

    public int getFirstMatchMemberNameMatchEnd() {
        return firstMatchMemberNameMatchEnd;
    }

    public int getFirstMatchMemberNameMatchStart() {
        return firstMatchMemberNameMatchStart;
    }

    public String getGroupName() {
        return groupName;
    }

    public int getGroupNameMatchEnd() {
        return groupNameMatchEnd;
    }

    public int getGroupNameMatchStart() {
        return groupNameMatchStart;
    }

    public String getGroupPortraitUrl() {
        return groupPortraitUrl;
    }

    public String getId() {
        return id;
    }

    public List<SearchStaffInfo> getMatchMemberList() {
        return matchMemberList;
    }

    public int getMemberCnt() {
        return memberCnt;
    }

    public int getType() {
        return type;
    }

    @Override
    public int hashCode() {
        // Hashes id alone to stay consistent with equals, and likewise needs a non-null id.
        return id.hashCode();
    }

    public void setFirstMatchMemberAlias(String firstMatchMemberAlias) {
        this.firstMatchMemberAlias = firstMatchMemberAlias;
    }

    public void setFirstMatchMemberAliasMatchEnd(int firstMatchMemberAliasMatchEnd) {
        this.firstMatchMemberAliasMatchEnd = firstMatchMemberAliasMatchEnd;
    }

    public void setFirstMatchMemberAliasMatchStart(int firstMatchMemberAliasMatchStart) {
        this.firstMatchMemberAliasMatchStart = firstMatchMemberAliasMatchStart;
    }

    public void setFirstMatchMemberName(String firstMatchMemberName) {
        this.firstMatchMemberName = firstMatchMemberName;
    }

    public void setFirstMatchMemberNameMatchEnd(int firstMatchMemberNameMatchEnd) {
        this.firstMatchMemberNameMatchEnd = firstMatchMemberNameMatchEnd;
    }

    public void setFirstMatchMemberNameMatchStart(int firstMatchMemberNameMatchStart) {
        this.firstMatchMemberNameMatchStart = firstMatchMemberNameMatchStart;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setGroupNameMatchEnd(int groupNameMatchEnd) {
        this.groupNameMatchEnd = groupNameMatchEnd;
    }

    public void setGroupNameMatchStart(int groupNameMatchStart) {
        this.groupNameMatchStart = groupNameMatchStart;
    }

    public void setGroupPortraitUrl(String groupPortraitUrl) {
        this.groupPortraitUrl = groupPortraitUrl;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMatchMemberList(List<SearchStaffInfo> matchStaffList) {
        this.matchMemberList = matchStaffList;
    }

    public void setMemberCnt(int memberCnt) {
        this.memberCnt = memberCnt;
    }

    public void setType(int type) {
        this.type = type;
    }
}
