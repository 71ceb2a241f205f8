/*
 * Enum whose private constructor stores an int code for each constant.
 */
package com.mivinia.shougangtong.kit.bean;

public enum RestartEnum {
    ;
    private int code;
    private RestartEnum(int code){
        this.code = code;
    }
}
