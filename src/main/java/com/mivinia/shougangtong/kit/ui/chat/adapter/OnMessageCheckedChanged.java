package com.mivinia.shougangtong.kit.ui.chat.adapter;

/**
 * Told, in multi-select mode, whether at least one message is checked (so actions can be enabled).
 */
public interface OnMessageCheckedChanged {
    void onCheckedEnable(boolean enable);
}
