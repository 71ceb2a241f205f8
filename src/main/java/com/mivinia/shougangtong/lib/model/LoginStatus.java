/*
 * Pairs a login platform name with a status and an update timestamp. Equality and hashing look
 * only at the platform, ignoring case, so a hash set keeps one entry per platform. Ordering looks
 * only at updateDt, so sorting puts the oldest entry first.
 */
package com.mivinia.shougangtong.lib.model;

import androidx.annotation.NonNull;

public class LoginStatus implements Comparable<LoginStatus> {

    public static final String LOGIN_PLATFORM_MOBILE = "Login_Status_Mobile";
    public static final String LOGIN_PLATFORM_PC = "Login_Status_PC";
    public static final String LOGIN_PLATFORM_WEB = "Login_Status_Web";

    public static final String LOGIN_STATUS_BUSY = "busy";
    public static final String LOGIN_STATUS_LEFT = "left";
    public static final String LOGIN_STATUS_OFFLINE = "offline";
    public static final String LOGIN_STATUS_ONLINE = "online";

    private String platform;

    /**
     * Defaults to offline, so an instance built with the no-argument constructor reads as offline.
     */
    private LOGIN_STATUS status = LOGIN_STATUS.offline;

    private long updateDt;

    public LoginStatus() {
    }

    public LoginStatus(String platform, LOGIN_STATUS status, long updateDt) {
        this.platform = platform;
        this.status = status;
        this.updateDt = updateDt;
    }

    /**
     * Matches on platform alone, ignoring case; status and updateDt are ignored. A null platform
     * is never equal to anything, not even another instance with a null platform.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof LoginStatus) {
            if (this.platform != null && this.platform.equalsIgnoreCase(((LoginStatus) obj).getPlatform())) {
                return true;
            }
        }

        return false;
    }

    public String getPlatform() {
        return platform;
    }

    public LOGIN_STATUS getStatus() {
        return status;
    }

    public long getUpdateDt() {
        return updateDt;
    }

    @Override
    public int hashCode() {
        // Folds each char through upper then lower case so that hashes agree with
        // equalsIgnoreCase. For example, "Pc" and "pC" both become 'p','c', giving 31*112+99 =
        // 3571. A null platform hashes to 0.
        int result = 0;
        if (platform != null) {
            for (int i = 0; i < platform.length(); i++) {
                result = 31 * result + Character.toLowerCase(Character.toUpperCase(platform.charAt(i)));
            }
        }
        return result;
    }

    /**
     * Ascending by updateDt. Two different platforms with the same timestamp compare as 0 even
     * though equals says they differ.
     */
    @Override
    public int compareTo(@NonNull LoginStatus another) {
        if (this.updateDt > another.updateDt) {
            return 1;
        } else if (this.updateDt < another.updateDt) {
            return -1;
        } else {
            return 0;
        }
    }

    /**
     * The text held by each constant is what fromString matches. For left that text is "leave", so
     * fromString("leave") gives left while fromString("left") gives null.
     */
    public enum LOGIN_STATUS {
        online("online"),
        offline("offline"),
        busy("busy"),
        left("leave");

        private String status;

        LOGIN_STATUS(String status) {
            this.status = status;
        }

        /**
         * Case-insensitive scan over all constants. It returns null when nothing matches,
         * including for null input, because equalsIgnoreCase(null) is false.
         */
        public static LOGIN_STATUS fromString(String string) {
            for (LOGIN_STATUS value : LOGIN_STATUS.values()) {
                if (value.status.equalsIgnoreCase(string)) {
                    return value;
                }
            }

            return null;
        }

    }
}
