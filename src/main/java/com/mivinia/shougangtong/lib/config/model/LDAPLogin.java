package com.mivinia.shougangtong.lib.config.model;

/**
 * Feature-config section "ldap_login". The app reads none of its values.
 */
public class LDAPLogin {

    public LDAPLogin() {
    }

}
