/*
 * Swaps the URL spans in the text for NoUnderlineSpan copies with the same URL and range after
 * every setText(String), so links keep working but draw in one fixed color without an underline.
 * Before each draw it also reports the current line count to a listener.
 */
package io.rongcloud.moment.kit.views;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

public class FeedContentTextView extends SpannableTextView {

    interface OnTextLineChangedListener {
        void onTextLineChanged(int lineCount);
    }

    private OnTextLineChangedListener lineChangedListener;

    public FeedContentTextView(Context context) {
        super(context);
    }

    public FeedContentTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onPreDraw() {
        // Runs on every pre-draw pass, not only when the count changes, so the listener must be
        // set before the view first draws.
        lineChangedListener.onTextLineChanged(getLineCount());
        return super.onPreDraw();
    }

    public void setContentText(String text) {
        setText(text);
    }

    @Override
    public void setText(String text) {
        super.setText(text);
        applyNoUnderlineSpans();
    }

    private void applyNoUnderlineSpans() {
        // Acts only when the superclass left a Spannable in place; otherwise the text is shown as
        // set.
        if (getText() instanceof Spannable) {
            Spannable spannable = (Spannable) getText();
            URLSpan[] spans = spannable.getSpans(0, spannable.length(), URLSpan.class);
            for (URLSpan span : spans) {
                int start = spannable.getSpanStart(span);
                int end = spannable.getSpanEnd(span);
                spannable.removeSpan(span);
                spannable.setSpan(new NoUnderlineSpan(span.getURL()), start, end, 0);
            }
        }
    }

    public void setTextLineChangedListener(OnTextLineChangedListener listener) {
        this.lineChangedListener = listener;
    }

    public class NoUnderlineSpan extends URLSpan {
        public NoUnderlineSpan(String urlString) {
            super(urlString);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#FF5A8AC0"));
            ds.setUnderlineText(false);
        }
    }
}
