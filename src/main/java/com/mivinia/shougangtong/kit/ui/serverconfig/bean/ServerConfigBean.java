/*
 * Plain holder for one saved server entry, which ServerConfigHelper writes to shared preferences
 * as part of a Gson JSON list and reads back; the no-argument constructor leaves address null, the
 * check flag false and addressAddTemp at 0.
 */
package com.mivinia.shougangtong.kit.ui.serverconfig.bean;

import java.io.Serializable;

public class ServerConfigBean implements Serializable {

    public ServerConfigBean() {}
    public ServerConfigBean(boolean isCheck, long addressAddTemp, String address) {
        this.isCheck = isCheck;
        this.addressAddTemp = addressAddTemp;
        this.address = address;
    }

    private boolean isCheck;
    private long addressAddTemp;
    private String address;

    public boolean isCheck() {
        return isCheck;
    }


    public String getAddress() {
        return address;
    }


    public long getAddressAddTemp() {
        return addressAddTemp;
    }


    public void setCheck(boolean check) {
        isCheck = check;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAddressAddTemp(long addressAddTemp) {
        this.addressAddTemp = addressAddTemp;
    }

    @Override
    public String toString() {
        // Prints the check flag under the name showStatus, so a logged line does not show the
        // field name isCheck.
        return "ServerConfigBean{" +
                "showStatus=" + isCheck +
                ", addressAddTemp=" + addressAddTemp +
                ", address='" + address + '\'' +
                '}';
    }
}
