// Stand-in for the IM UI kit's AndroidEmoji: emoji are plain Unicode here, so text is wrapped as a
// spannable for the callers that append spans to it.
package io.rong.imkit.emoticon;

import android.text.SpannableStringBuilder;

public class AndroidEmoji {
    public static SpannableStringBuilder ensure(String input) {
        return new SpannableStringBuilder(input == null ? "" : input);
    }

    public static SpannableStringBuilder ensure(SpannableStringBuilder spannable) {
        return spannable;
    }
}
