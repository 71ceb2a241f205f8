/*
 * A text view that shows text with one character range tinted, by default in the search highlight
 * colour.
 */
package io.rong.imkit.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import androidx.annotation.ColorRes;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import io.rong.imkit.R;

public class StyledTextView extends AppCompatTextView {

    public StyledTextView(Context context) {
        super(context);
    }

    public StyledTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StyledTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Null or empty text leaves the view unchanged. A start or end beyond the length shows plain
     * text, and a negative start or end also ends up plain because the span is skipped. For
     * "hello" with start 1 and end 3, "el" is coloured.
     */
    public void setTextAndStyle(CharSequence text, @ColorRes int colorId, int start, int end) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Context context = getContext();
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(context, colorId));
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        if (start > text.length() || end > text.length()) {
            setText(text);
            return;
        }

        if (start >= 0 && end >= 0) {
            ssb.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(ssb);
    }

    /**
     * Uses the search highlight colour resource as the tint.
     */
    public void setTextAndStyle(CharSequence text, int start, int end) {
        setTextAndStyle(text, R.color.rce_search_highlight, start, end);
    }
}
