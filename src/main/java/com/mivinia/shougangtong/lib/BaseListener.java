package com.mivinia.shougangtong.lib;

/**
 * Marker for the listeners the managers keep in their listener lists.
 */
public interface BaseListener {
}
