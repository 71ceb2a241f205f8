package com.mivinia.shougangtong.kit.ui.register;

/**
 * One entry of the country list: name, dialling code (with "+") and its letter section.
 */
public class Country {
    private String name;
    private String zipCode;
    private String section;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    /** The letter shown in the list header: the section letter ("#" for non-letters). */
    public String getFirstLetter() {
        return section;
    }
}
