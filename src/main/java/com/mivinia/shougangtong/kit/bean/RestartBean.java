/*
 * Holds one long restart time that the constructor fixes, since there is no setter.
 */
package com.mivinia.shougangtong.kit.bean;

public class RestartBean {

    private long restartTime;

    public RestartBean(long restartTime) {
        this.restartTime = restartTime;
    }

    public long getRestartTime() {
        return restartTime;
    }
}
