package com.mivinia.shougangtong.kit.ui.register;

import com.mivinia.shougangtong.lib.utils.PinyinUtils;

import java.util.List;

/**
 * Spells names in pinyin (first reading of each character) for sorting and search by letter.
 */
public class CountryCodeHelper {
    private static CountryCodeHelper instance;

    private CountryCodeHelper() {
    }

    public static synchronized CountryCodeHelper getInstance() {
        if (instance == null) {
            instance = new CountryCodeHelper();
        }
        return instance;
    }

    /** Full pinyin of the text; characters without a reading are kept as they are. */
    public String getSpelling(String text) {
        StringBuilder builder = new StringBuilder();
        for (List<String> readings : PinyinUtils.toPinyinSegments(text)) {
            builder.append(readings.get(0));
        }
        return builder.toString();
    }

    /** Lower-case full pinyin of the text. */
    public String toPinyin(String text) {
        return getSpelling(text).toLowerCase();
    }
}
