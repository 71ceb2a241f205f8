package com.mivinia.shougangtong.lib;

/**
 * Empty interface
 */
public interface Marker {
}
