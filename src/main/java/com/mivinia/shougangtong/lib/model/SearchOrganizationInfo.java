/*
 * Holds one organisation search result. It carries two counts, the id, the name with its match
 * bounds and full pinyin, a portrait URL and an OrganizationType. It also keeps the chain of
 * OrganizationPathInfo entries together with a separate name-path string. All values are set and
 * read through accessors, with no derivation between them.
 */
package com.mivinia.shougangtong.lib.model;

import java.util.List;

public class SearchOrganizationInfo {
    private int count;
    private int excutiveCount;
    private String id;
    /**
     * Stays null until setPath is called, so readers must handle null as well as an empty list.
     */
    private List<OrganizationPathInfo> path = null;//该所属组织的全路径
    private String name;
    /**
     * Both bounds default to 0, not -1, so an unset pair reads as 0 and 0. A caller cannot use a
     * negative value here to tell that no match was recorded.
     */
    private int nameMatchStart;
    private int nameMatchEnd;
    private String namePinYinFull;
    private String portraitUrl;
    private OrganizationType organizationType;
    /**
     * Kept apart from path: nothing here builds this string from the OrganizationPathInfo list or
     * checks that the two agree. The accessors are named getSetOrgNamePath and setSetOrgNamePath
     * because the field name itself begins with "set".
     */
    private String setOrgNamePath;

    public int getCount() {
        return count;
    }

    public int getExcutiveCount() {
        return excutiveCount;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getNameMatchEnd() {
        return nameMatchEnd;
    }

    public int getNameMatchStart() {
        return nameMatchStart;
    }

    public String getNamePinYinFull() {
        return namePinYinFull;
    }

    public OrganizationType getOrganizationType() {
        return organizationType;
    }

    public List<OrganizationPathInfo> getPath() {
        return path;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public String getSetOrgNamePath() {
        return setOrgNamePath;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setExcutiveCount(int excutiveCount) {
        this.excutiveCount = excutiveCount;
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

    public void setNamePinYinFull(String namePinYinFull) {
        this.namePinYinFull = namePinYinFull;
    }

    public void setOrganizationType(OrganizationType organizationType) {
        this.organizationType = organizationType;
    }

    public void setPath(List<OrganizationPathInfo> path) {
        this.path = path;
    }

    public void setPortraitUrl(String portraitUrl) {
        this.portraitUrl = portraitUrl;
    }

    public void setSetOrgNamePath(String setOrgNamePath) {
        this.setOrgNamePath = setOrgNamePath;
    }
}
