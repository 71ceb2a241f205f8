/*
 * Carries one contact found by a search, with display fields such as name, alias, position,
 * department, portrait link and organization path, plus start and end offsets marking where the
 * query matched in the name, alias and position. Each offset pair starts at -1 and keeps that
 * value until its setter runs, so -1 means no match position was recorded. Every member is a plain
 * getter or setter with no checks, so callers may fill and read fields in any order.
 */
package com.mivinia.shougangtong.lib.model;

import java.util.List;

/**
 * 搜索联系人信息
 */

public class SearchStaffInfo {

    /**
     * 用户id
     */
    private String id;

    /**
     * 联系人姓名
     */
    private String name;

    /**
     * 匹配的姓名开始位置
     */
    private int nameMatchStart = -1;

    /**
     * 匹配的姓名结束位置
     */
    private int nameMatchEnd = -1;

    /**
     * 别名
     */
    private String alias;

    /**
     * 匹配的别名开始位置
     */
    private int aliasMatchStart = -1;

    /**
     * 匹配的别名结束位置
     */
    private int aliasMatchEnd = -1;

    /**
     * 职务
     */
    private String position;

    /**
     * 匹配的职务开始位置
     */
    private int positionMatchStart = -1;

    /**
     * 匹配的职务结束位置
     */
    private int positionMatchEnd = -1;


    /**
     * 手机号匹配的电话号码
     */
    private String phoneNumber = "";

    /**
     * 组织路径名称
     */
    private String orgNamePath;

    /**
     * 组织路径名称列表
     */
    private List<OrganizationPathInfo> organizationPathInfoList;

    /**
     * 部门
     */
    private String departName;

    /**
     * 头像链接
     */
    private String portraitUrl;

    /**
     * 是否是领导
     */
    private boolean isExecutive;

    /**
     * 岗位
     */
    private String duty;

    /**
     * 数量
     */
    private int count;

    /**
     * Returns null until setAlias is called, unlike phoneNumber, which has a non-null default.
     */
    public String getAlias() {
        return alias;
    }

    /**
     * Stays -1 unless setAliasMatchEnd assigned a value; read it together with getAliasMatchStart.
     */
    public int getAliasMatchEnd() {
        return aliasMatchEnd;
    }

    public int getAliasMatchStart() {
        return aliasMatchStart;
    }

    public int getCount() {
        return count;
    }

    public String getDepartName() {
        return departName;
    }

    public String getDuty() {
        return duty;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Pairs with getNameMatchStart; both return -1 when no name match position was set.
     */
    public int getNameMatchEnd() {
        return nameMatchEnd;
    }

    public int getNameMatchStart() {
        return nameMatchStart;
    }

    public String getOrgNamePath() {
        return orgNamePath;
    }

    /**
     * Returns the stored list itself rather than a copy, so changes through the result show in
     * this object.
     */
    public List<OrganizationPathInfo> getOrganizationPathInfoList() {
        return organizationPathInfoList;
    }

    /**
     * Returns "" rather than null until a setter assigns a value; setPhoneNumber(null) would
     * replace that default with null.
     */
    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public String getPosition() {
        return position;
    }

    /**
     * Stays -1 unless a position match end was set; pairs with getPositionMatchStart.
     */
    public int getPositionMatchEnd() {
        return positionMatchEnd;
    }

    public int getPositionMatchStart() {
        return positionMatchStart;
    }

    /**
     * The boolean field is named isExecutive, so this getter and setExecutive keep the usual bean
     * pairing for a boolean property.
     */
    public boolean isExecutive() {
        return isExecutive;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setAliasMatchEnd(int aliasMatchEnd) {
        this.aliasMatchEnd = aliasMatchEnd;
    }

    public void setAliasMatchStart(int aliasMatchStart) {
        this.aliasMatchStart = aliasMatchStart;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setDepartName(String departName) {
        this.departName = departName;
    }

    public void setDuty(String duty) {
        this.duty = duty;
    }

    /**
     * Writes the isExecutive field; the parameter name differs only so that it does not shadow the
     * field.
     */
    public void setExecutive(boolean executive) {
        isExecutive = executive;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNameMatchEnd(int nameMatchEnd) {
        this.nameMatchEnd = nameMatchEnd;
    }

    public void setNameMatchStart(int nameMatchStart) {
        this.nameMatchStart = nameMatchStart;
    }

    public void setOrgNamePath(String orgNamePath) {
        this.orgNamePath = orgNamePath;
    }

    /**
     * Keeps the caller's list reference as is, so later edits to that list are visible here.
     */
    public void setOrganizationPathInfoList(List<OrganizationPathInfo> organizationPathInfoList) {
        this.organizationPathInfoList = organizationPathInfoList;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setPortraitUrl(String portraitUrl) {
        this.portraitUrl = portraitUrl;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setPositionMatchEnd(int positionMatchEnd) {
        this.positionMatchEnd = positionMatchEnd;
    }

    /**
     * Accepts any int without checks; nothing here keeps start no greater than end.
     */
    public void setPositionMatchStart(int positionMatchStart) {
        this.positionMatchStart = positionMatchStart;
    }
}
