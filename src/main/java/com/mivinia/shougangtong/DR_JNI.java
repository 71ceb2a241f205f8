/*
 * Loads a native library on class load and declares one native method returning a String.
 */
package com.mivinia.shougangtong;

public class DR_JNI {

    static {
        System.loadLibrary("DRPrincess");
    }

    public native static String getSuccessKey(Object context);
}
