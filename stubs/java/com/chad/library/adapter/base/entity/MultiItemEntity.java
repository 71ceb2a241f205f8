package com.chad.library.adapter.base.entity;

/** Stand-in for BaseRecyclerViewAdapterHelper 2.x MultiItemEntity (not served): an item that says its view type. */
public interface MultiItemEntity {
    int getItemType();
}
