/*
 * Holds one shared integer constant whose value is zero.
 */
package com.mivinia.shougangtong;

public class DefaultValues {
    public static final int DEFAULT_VALUE = 0;
}
