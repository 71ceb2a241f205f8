/*
 * Holds paging and view values as a plain mutable bean: a view id, page number, page size, total
 * count and view mode string, each stored and returned without checks.
 */
package com.mivinia.shougangtong.kit.bean.edoc;

/**
 * Folder view settings.
 */
public class Settings {

    private long docViewId;
    /**
     * Nothing here ties pageNum, pageSize and totalCount together; a page number past the last
     * page, or a page size of 0, is stored as given.
     */
    private long pageNum;
    private long pageSize;
    private long totalCount;
    private String viewMode;

    public long getDocViewId() {
        return docViewId;
    }

    public long getPageNum() {
        return pageNum;
    }

    public long getPageSize() {
        return pageSize;
    }

    public long getTotalCount() {
        return totalCount;
    }

    public String getViewMode() {
        return viewMode;
    }

    public void setDocViewId(long docViewId) {
        this.docViewId = docViewId;
    }

    public void setPageNum(long pageNum) {
        this.pageNum = pageNum;
    }

    public void setPageSize(long pageSize) {
        this.pageSize = pageSize;
    }

    public void setTotalCount(long totalCount) {
        this.totalCount = totalCount;
    }

    public void setViewMode(String viewMode) {
        this.viewMode = viewMode;
    }


}
