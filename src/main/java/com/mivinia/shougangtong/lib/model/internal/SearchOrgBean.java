/*
 * Holds one page of an organization search result as Gson parses it: the matching
 * SearchOrgListItem entries under "records", the paging figures current, size, pages and total,
 * and the flags hitCount, optimizeCountSql and searchCount. Every member is a plain field with a
 * getter and setter, so no value is checked or derived here.
 */
package com.mivinia.shougangtong.lib.model.internal;

import com.google.gson.annotations.SerializedName;
import com.mivinia.shougangtong.lib.model.SearchOrgListItem;

import java.util.List;

public class SearchOrgBean {

  private int current;
  private boolean hitCount;
  private boolean optimizeCountSql;
  /**
   * Typed as Object, so Gson fills it with whatever generic structure the JSON holds under
   * "orders", and callers must inspect that structure themselves.
   */
  @SerializedName("orders") private Object orders;
  private int pages;
  @SerializedName("records") private List<SearchOrgListItem> records;
  private boolean searchCount;
  private int size;
  private int total;

  public int getCurrent() {
    return current;
  }

  public Object getOrders() {
    return orders;
  }

  public int getPages() {
    return pages;
  }

  public List<SearchOrgListItem> getRecords() {
    return records;
  }

  public int getSize() {
    return size;
  }

  public int getTotal() {
    return total;
  }

  public boolean isHitCount() {
    return hitCount;
  }

  public boolean isOptimizeCountSql() {
    return optimizeCountSql;
  }

  public boolean isSearchCount() {
    return searchCount;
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

  public void setOrders(Object orders) {
    this.orders = orders;
  }

  public void setPages(int pages) {
    this.pages = pages;
  }

  public void setRecords(List<SearchOrgListItem> records) {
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
