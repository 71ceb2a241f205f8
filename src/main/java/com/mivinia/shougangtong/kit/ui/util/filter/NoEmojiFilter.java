/*
 * Strips emoji code units from text as it enters a field; returning null when nothing was removed
 * lets the input through unchanged.
 */
package com.mivinia.shougangtong.kit.ui.util.filter;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Input filter that drops emoji (surrogate pairs and symbol characters) from typed text.
 */
public class NoEmojiFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder builder = null;
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (isEmoji(c)) {
                if (builder == null) {
                    // The builder starts at the first dropped char, holding the kept prefix: "a😀b"
                    // (a, two surrogates, b) becomes "ab".
                    builder = new StringBuilder(source.subSequence(start, i));
                }
            } else if (builder != null) {
                builder.append(c);
            }
        }
        return builder == null ? null : builder.toString();
    }

    private static boolean isEmoji(char c) {
        // Any surrogate half, the symbol blocks U+2600–U+27BF and U+2B00–U+2BFF, the zero-width
        // joiner and variation selector 16.
        return Character.isSurrogate(c)
                || (c >= 0x2600 && c <= 0x27BF)
                || (c >= 0x2B00 && c <= 0x2BFF)
                || c == 0x200D || c == 0xFE0F;
    }
}
