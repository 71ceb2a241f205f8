package com.mivinia.common.util;

import java.net.Inet6Address;
import java.net.InetAddress;

/**
 * Checks of typed-in values.
 */
public class InputTypeChecker {
    /**
     * True for a literal IPv6 address (brackets allowed); no name lookup is made.
     */
    public static boolean isIpv6(String host) {
        if (host == null) {
            return false;
        }
        String h = host.startsWith("[") && host.endsWith("]") ? host.substring(1, host.length() - 1) : host;
        if (!h.contains(":") || !h.matches("[0-9a-fA-F:.%]+")) {
            return false;
        }
        try {
            return InetAddress.getByName(h) instanceof Inet6Address;
        } catch (Exception e) {
            return false;
        }
    }
}
