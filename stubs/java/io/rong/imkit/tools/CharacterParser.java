// Stand-in for the IM UI kit's CharacterParser: Chinese text as its pinyin spelling (ICU transliteration).
package io.rong.imkit.tools;

import android.icu.text.Transliterator;

public class CharacterParser {
    private static CharacterParser instance;
    private Transliterator transliterator;

    public static synchronized CharacterParser getInstance() {
        if (instance == null) instance = new CharacterParser();
        return instance;
    }

    public String getSelling(String chs) {
        if (chs == null) return "";
        try {
            if (transliterator == null) transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
            return transliterator.transliterate(chs).replace(" ", "");
        } catch (Throwable e) {
            return chs;
        }
    }
}
