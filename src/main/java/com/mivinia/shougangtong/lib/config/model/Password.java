package com.mivinia.shougangtong.lib.config.model;

import com.google.gson.annotations.SerializedName;

/**
 * Feature-config section "password": the password rule. number, word and symbol are 1 when the password must hold a digit, a letter and a symbol.
 */
public class Password {

    @SerializedName(value = "minimum_length")
    private int minimumLength;

    @SerializedName(value = "max_length")
    private int maxLength;

    private int number;

    private int word;

    private int symbol;

    @SerializedName(value = "default_password_security_level")
    private int defaultPasswordSecurityLevel;

    public int getMaxLength() {
        return maxLength;
    }

    public int getMinimumLength() {
        return minimumLength;
    }

    public int getNumber() {
        return number;
    }

    public int getSymbol() {
        return symbol;
    }

    public int getWord() {
        return word;
    }

    public int getDefaultPasswordSecurityLevel() {
        return defaultPasswordSecurityLevel;
    }

}
