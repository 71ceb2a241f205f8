/*
 * Wraps a response as an int result, a message, a description and an EdocData payload, each set
 * and read as given, with nothing here interpreting the result code.
 */
package com.mivinia.shougangtong.kit.bean.edoc;

/**
 * Root of the document service response.
 */
public class JsonRootBean {

    private EdocData data;
    private String dataDescription;
    private String message;
    /**
     * Primitive int, so a response that never sets it reads as 0 rather than as missing.
     */
    private int result;

    public EdocData getData() {
        return data;
    }

    public String getDataDescription() {
        return dataDescription;
    }

    public String getMessage() {
        return message;
    }

    public int getResult() {
        return result;
    }

    public void setData(EdocData data) {
        this.data = data;
    }

    public void setDataDescription(String dataDescription) {
        this.dataDescription = dataDescription;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setResult(int result) {
        this.result = result;
    }

 }
