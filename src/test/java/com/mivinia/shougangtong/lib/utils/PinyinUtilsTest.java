/*
 * Checks PinyinUtils against the pinyin table it loads in init. indexOfPinyinMatch finds the
 * character range a typed query matches, by initials or by full pinyin, and toPinyinIndexKey
 * builds a searchable key from a name.
 */
package com.mivinia.shougangtong.lib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Contact search matches names by full pinyin and by initials, read from the shipped pinyin table. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PinyinUtilsTest {
    /**
     * Runs before every test, so the table is loaded from the application context before any match
     * is computed.
     */
    @Before
    public void init() {
        PinyinUtils.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void matchesNamesByInitialsAndFullPinyin() {
        // "sf" matches the initials of the second and third characters. The range runs from 1 to
        // 2, so the end index is the last matched character, not one past it.
        PinyinUtils.MatchRange initials = PinyinUtils.indexOfPinyinMatch("张三丰", "sf");
        assertEquals(1, initials.getStart());
        assertEquals(2, initials.getEnd());
        // "sanf" is a full syllable followed by only the start of the next, and it gives the same
        // range as the initials.
        PinyinUtils.MatchRange full = PinyinUtils.indexOfPinyinMatch("张三丰", "sanf");
        assertEquals(1, full.getStart());
        assertEquals(2, full.getEnd());
        // No match gives null rather than an empty range.
        assertNull(PinyinUtils.indexOfPinyinMatch("张三丰", "li"));
    }

    @Test
    public void indexKeyListsEverySuffix() {
        // The key lists the pinyin of every suffix of the name, longest first: the whole name,
        // then from the second character. Each entry starts with "$" and ends with "|".
        assertEquals("$zhongguo|$guo|", PinyinUtils.toPinyinIndexKey("中国"));
    }
}
