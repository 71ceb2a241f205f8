package com.mivinia.shougangtong.kit.update;

/**
 * Told whether a newer app version is available, e.g. to show or hide the "new" badge.
 */
public interface UpdateCheckListener {
    void onChanged(boolean hasNewVersion);
}
