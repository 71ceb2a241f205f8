/*
 * Callback interface with one no-argument method for a phone contact item click.
 */
package com.mivinia.shougangtong.kit.ui.call.conference;

public interface PhoneContactClickListener {
    public void onPhoneContactItemClick();
}
