/*
 * Maps an integer company type code to one of two constants, 0 or 1, and falls back to
 * NORMAL_COMPANY for any other code.
 */
package com.mivinia.shougangtong.lib.model;

public enum CompanyType {
    NORMAL_COMPANY(0),
    INDEPENDENT(1);

    int value;

    private CompanyType(int value) {
        this.value = value;
    }

    public static CompanyType getCompanyType(int type) {
        for (CompanyType companyType : CompanyType.values()) {
            if (type == companyType.value) {
                return companyType;
            }
        }

        return NORMAL_COMPANY;
    }

    public int getValue() {
        return value;
    }
}
