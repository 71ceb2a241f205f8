/*
 * Holds one page of staff search results: the records on this page plus paging numbers (current
 * page, page size, total count, page count) and query flags. Nothing here checks that
 * records.size() fits size or that pages agrees with total, so those hold only if whoever fills
 * the object makes them hold. Each ByStaffTileBenItem in records describes one staff member.
 */
package com.mivinia.shougangtong.lib.model;

import java.util.List;

public class ByStaffTileBen {

    private int current;
    private boolean hitCount;
    private boolean optimizeCountSql;
    /**
     * Both lists stay null until set and are stored and returned by reference, so changes made
     * through a returned list show in this object.
     */
    private List<String> orders;
    private int pages;
    private List<ByStaffTileBenItem> records;
    private boolean searchCount;
    private int size;
    private int total;

    public int getCurrent() {
        return current;
    }

    public boolean getHitCount() {
        return hitCount;
    }

    public boolean getOptimizeCountSql() {
        return optimizeCountSql;
    }

    public List<String> getOrders() {
        return orders;
    }

    public int getPages() {
        return pages;
    }

    public List<ByStaffTileBenItem> getRecords() {
        return records;
    }

    public boolean getSearchCount() {
        return searchCount;
    }

    public int getSize() {
        return size;
    }

    public int getTotal() {
        return total;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public void setHitCount(boolean hitCount) {
        this.hitCount = hitCount;
    }

    public void setOptimizeCountSql(boolean optimizeCountSql) {
        this.optimizeCountSql = optimizeCountSql;
    }

    public void setOrders(List<String> orders) {
        this.orders = orders;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }

    public void setRecords(List<ByStaffTileBenItem> records) {
        this.records = records;
    }

    public void setSearchCount(boolean searchCount) {
        this.searchCount = searchCount;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setTotal(int total) {
        this.total = total;
    }

}
