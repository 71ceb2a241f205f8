/*
 * Extends SimpleResultCallback with an abstract hook taking an integer status.
 */
package com.mivinia.shougangtong.lib;

public abstract class IntStatusCallback<T> extends SimpleResultCallback<T> {
    abstract public void onStatus(int status);
}
