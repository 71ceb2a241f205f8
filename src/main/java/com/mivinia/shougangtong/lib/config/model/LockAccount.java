package com.mivinia.shougangtong.lib.config.model;

/**
 * Feature-config section "lockaccount": whether an account can be locked.
 */
public class LockAccount {

    private boolean enable;

    public LockAccount() {
    }

    public boolean isEnable() {
        return enable;
    }

}
