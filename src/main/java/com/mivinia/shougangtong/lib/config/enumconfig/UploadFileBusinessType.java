package com.mivinia.shougangtong.lib.config.enumconfig;

/**
 * What an uploaded file belongs to; sent as the upload's business_type.
 */
public enum UploadFileBusinessType {
    BUSINESS_PIN(1),
    BUSINESS_MOMENT(2);

    private final int type;

    UploadFileBusinessType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
