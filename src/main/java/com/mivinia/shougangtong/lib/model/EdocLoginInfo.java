/*
 * Holds a login response as four strings, data, dataDescription, message and result, with no
 * parsing or checks; a field that is never set stays null.
 */
package com.mivinia.shougangtong.lib.model;

public class EdocLoginInfo {
    private String data;
    private String dataDescription;
    private String message;
    private String result;

    public String getData() {
        return data;
    }

    public String getDataDescription() {
        return dataDescription;
    }

    public String getMessage() {
        return message;
    }

    public String getResult() {
        return result;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setDataDescription(String dataDescription) {
        this.dataDescription = dataDescription;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
