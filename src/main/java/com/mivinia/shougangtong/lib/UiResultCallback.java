package com.mivinia.shougangtong.lib;

/**
 * A result callback whose results arrive on the main thread (see SimpleResultCallback).
 */
public abstract class UiResultCallback<T> extends SimpleResultCallback<T> {
}
