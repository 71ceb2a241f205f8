/*
 * Removes punctuation, symbols and other non-letter characters from input, keeping the rest in
 * order; null means the input is accepted as typed.
 */
package com.mivinia.shougangtong.kit.ui.util.filter;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Input filter that keeps only letters, digits, CJK characters and spaces.
 */
public class NoSpecialCharFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder builder = null;
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            // isLetterOrDigit accepts CJK ideographs but not a lone surrogate, so "a-b 中" becomes
            // "ab 中" and characters beyond the BMP are dropped.
            boolean allowed = Character.isLetterOrDigit(c) || c == ' ';
            if (!allowed) {
                if (builder == null) {
                    builder = new StringBuilder(source.subSequence(start, i));
                }
            } else if (builder != null) {
                builder.append(c);
            }
        }
        return builder == null ? null : builder.toString();
    }
}
