package com.mivinia.shougangtong.kit.ui.util;

import java.security.SecureRandom;

/**
 * Makes random numeric ids, such as meeting room ids.
 */
public class IdGenerator {
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String generate(int length) {
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // No leading zero, so the id keeps its length when read as a number.
            builder.append(i == 0 ? 1 + RANDOM.nextInt(9) : RANDOM.nextInt(10));
        }
        return builder.toString();
    }
}
