/*
 * A TextView that builds styled text in its own SpannableStringBuilder and only fires a clickable
 * span when the tap lands inside that span's drawn area. append, appendClickable and appendStyled
 * add to the builder, and refresh shows it. replaceText, applySpan, clearText and deleteText
 * change the builder and show it right away. Every setText(CharSequence, BufferType) call copies
 * the text, adds emoji spans through EmojiManager and requests a layout.
 * ClickableLinkMovementMethod highlights the pressed span on down and fires it on up, keeping
 * parents from intercepting while the finger is on a span. CallbackClickableSpan passes the click
 * to an OnSpanClickListener.
 */
package io.rongcloud.moment.kit.views;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.rongcloud.moment.common.util.EmojiManager;

public class SpannableTextView extends TextView {
    /**
     * When false, a touch that misses every span makes onTouchEvent return false without
     * TextView's own handling, so the event goes on to the parent.
     */
    private boolean intercept = true;
    private static final int DEFAULT_HIGHLIGHT_COLOR = 0xFF888888;
    /**
     * Holds the text built by the append methods; it appears on screen only after refresh or one
     * of the editing methods passes it to setText.
     */
    private SpannableStringBuilder builder = new SpannableStringBuilder();
    private ClickableLinkMovementMethod movement = new ClickableLinkMovementMethod();

    public SpannableTextView(Context context) {
        this(context, null);
    }

    /**
     * Before Lollipop, SpannableStringBuilder has no append(text, span, flags), so the span is set
     * over the range just appended.
     */
    private void appendSpan(String text, CharacterStyle span, int flags) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            builder.append(text, span, flags);
        else {
            int startPos = builder.length();
            builder.append(text);
            int endPos = builder.length();
            builder.setSpan(span, startPos, endPos, flags);
        }
    }

    // Limits the text to the given number of lines, cutting it and appending an ellipsis if it overflows.
    public void setEllipsizedText(String text, int lines) {
        // Empty or null text clears the view.
        if (TextUtils.isEmpty(text)) {
            setText("", BufferType.SPANNABLE);
        } else {
            setMaxLines(lines);
            this.setText(text, BufferType.SPANNABLE);
            if (getLineCount() > lines) {
                // The cut point is the visible end of the last allowed line minus three, the byte
                // length of "...", and one ellipsis character is appended; e.g. a visible end of
                // 50 keeps the first 47 characters.
                int lineEndIndex = getLayout().getLineVisibleEnd(lines - 1);
                int endOffset = "...".getBytes().length;
                // The cut is clamped to 0 when the line end is below three.
                String str = text.substring(0, lineEndIndex - endOffset < 0 ? 0 : lineEndIndex - endOffset) + "\u2026";
                setText(str);
            }
        }
    }

    @Override
    public int length() {
        // Reports the builder's length, not the length of the text on screen, so the two differ
        // after setText(String) or setTextValue.
        return builder.length();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        MovementMethod method = getMovementMethod();
        CharSequence text = getText();

        Spannable content = text instanceof Spannable ? (Spannable) text : null;
        // The movement method gets the touch first, and when it handles a span tap, TextView's own
        // handling is skipped.
        if (content != null && method.onTouchEvent(this, content, event)) {
            return true;
        }

        if (!intercept) {
            return false;

        }

        return super.onTouchEvent(event);
    }

    public void setClickedBackgroundColor(@ColorInt int color) {
        movement.setBackgroundColor(color);
    }

    public void setIntercept(boolean intercept) {
        this.intercept = intercept;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Null becomes empty. The text is copied into a new builder, so emoji spans land on the
        // copy and never on the caller's object, even when that object is this view's own builder.
        if (text == null) text = "";
        SpannableStringBuilder ss = new SpannableStringBuilder(text);
        EmojiManager.addEmojiSpans(ss);
        super.setText(ss, type);
        requestLayout();
    }

    public void setTextValue(String text) {
        // Shows the string without touching the builder, so a later refresh shows the builder's
        // content again.
        super.setText(text);
    }

    public SpannableTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Pressed spans get a gray background highlight unless setClickedBackgroundColor picks
        // another color.
        movement.setBackgroundColor(DEFAULT_HIGHLIGHT_COLOR);
        setMovementMethod(movement);
    }

    /**
     * Both branches go through the emoji-span override; the empty branch also covers null.
     */
    public void setText(String text) {
        if (TextUtils.isEmpty(text)) {
            setText("", BufferType.SPANNABLE);
        } else {
            setText(text, BufferType.SPANNABLE);
        }
    }

    public void refresh() {
        setText(builder, BufferType.SPANNABLE);
    }

    /**
     * Looks the tag up in the builder, not in the text on screen, and returns -1 if the builder
     * does not hold it.
     */
    public int getSpanStart(Object tag) {
        return builder.getSpanStart(tag);
    }

    public SpannableTextView append(String text) {
        if ("".equals(text))
            return this;
        // Adds plain text to the builder without refreshing the view.
        builder.append(text);
        return this;
    }

    public SpannableTextView appendClickable(@NonNull String text, @ColorInt int color, OnSpanClickListener listener) {
        return appendClickable(text, color, listener, null);
    }

    public SpannableTextView appendClickable(@NonNull String text, @ColorInt int color, OnSpanClickListener listener, ClickableSpan[] reference) {

        // The span is created and handed out through reference[0] even when the text is empty and
        // nothing is appended, so a caller may hold a span that is never in the builder.
        CallbackClickableSpan span = new CallbackClickableSpan(listener);

        if (reference != null)
            reference[0] = span;

        span.setTextColor(color);

        if (TextUtils.isEmpty(text))
            return this;

        // Exclusive on both ends, so text appended later does not widen the clickable range.
        appendSpan(text, span, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return this;
    }

    public SpannableTextView appendStyled(@NonNull String text, CharacterStyle span, int flags) {
        if ("".equals(text))
            return this;

        appendSpan(text, span, flags);

        return this;
    }

    public void replaceText(String text, int start, int end) {
        // Replaces the range from start up to end, then shows the result.
        builder.replace(start, end, text);
        setText(builder, BufferType.SPANNABLE);
    }

    public int getSpanEnd(Object tag) {
        return builder.getSpanEnd(tag);
    }

    public <T> T[] getSpans(int queryStart, int queryEnd, Class<T> kind) {
        return builder.getSpans(queryStart, queryEnd, kind);
    }

    public SpannableTextView applySpan(CharacterStyle span, int start, int end, int flags) {
        builder.setSpan(span, start, end, flags);
        setText(builder, BufferType.SPANNABLE);

        return this;
    }

    public void clearText() {
        builder.clear();
        setText(builder, BufferType.SPANNABLE);
    }

    public void deleteText(int start, int end) {
        // delete works in place and returns the same builder.
        builder = builder.delete(start, end);
        setText(builder, BufferType.SPANNABLE);
    }

    public static class ClickableLinkMovementMethod extends LinkMovementMethod {
        private BackgroundColorSpan backgroundSpan;
        private ForegroundColorSpan foregroundSpan;

        public void setBackgroundColor(@ColorInt int color) {
            this.backgroundSpan = new BackgroundColorSpan(color);
        }

        public void setForegroundColor(@ColorInt int color) {
            this.foregroundSpan = new ForegroundColorSpan(color);
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Turns the touch into layout coordinates by removing the padding and adding the
            // scroll offset.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // getOffsetForHorizontal returns the nearest offset, so a touch past the end of a line
            // can still find a span there; the rectangle check below rules such touches out.
            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

            if (link.length != 0) {
                ClickableSpan clickableSpan = link[0];

                boolean onSpan = false;
                Rect[] rects = getSpanRects(clickableSpan, widget);

                for (Rect r : rects) {
                    if (r.contains(x, y)) {
                        onSpan = true;
                        break;
                    }
                }

                if (onSpan) {
                    if (action == MotionEvent.ACTION_UP) {
                        clickableSpan.onClick(widget);
                        removeHighlight(buffer);
                    } else if (action == MotionEvent.ACTION_DOWN) {
                        applyHighlight(buffer, clickableSpan);
                        // On a down over a span, parents are asked not to intercept, so a
                        // scrolling container does not take the move and up that follow.
                        widget.getParent().requestDisallowInterceptTouchEvent(true);
                    } else if (action == MotionEvent.ACTION_MOVE) {
                        widget.getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    // Any action on the span, including cancel, counts as handled.
                    return true;
                } else {
                    // Off every span, the highlight is cleared, parents may intercept again, and
                    // false lets the view's own handling run.
                    removeHighlight(buffer);
                    widget.getParent().requestDisallowInterceptTouchEvent(false);
                    return false;
                }
            } else {
                removeHighlight(buffer);
                widget.getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }
        }

        /**
         * The same highlight span objects are reused, so setting them again moves them instead of
         * adding more.
         */
        private void applyHighlight(Spannable buffer, ClickableSpan clickableSpan) {
            if (backgroundSpan != null)
                buffer.setSpan(backgroundSpan, buffer.getSpanStart(clickableSpan), buffer.getSpanEnd(clickableSpan), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            if (foregroundSpan != null)
                buffer.setSpan(foregroundSpan, buffer.getSpanStart(clickableSpan), buffer.getSpanEnd(clickableSpan), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        private void removeHighlight(Spannable buffer) {
            if (backgroundSpan != null)
                buffer.removeSpan(backgroundSpan);
            if (foregroundSpan != null)
                buffer.removeSpan(foregroundSpan);
        }

        // Returns one rectangle per line covered by the span, clipped to the span's start and end.
        private Rect[] getSpanRects(ClickableSpan span, TextView textView) {
            Rect bounds = new Rect();
            SpannableString content = (SpannableString) textView.getText();
            Layout layout = textView.getLayout();

            double start = content.getSpanStart(span);
            double end = content.getSpanEnd(span);
            double startXCoordinates = layout.getPrimaryHorizontal((int) start);
            double endXCoordinates = layout.getPrimaryHorizontal((int) end);

            int startLineNumber = layout.getLineForOffset((int) start);
            int endLineNumber = layout.getLineForOffset((int) end);

            boolean multiLine = startLineNumber != endLineNumber;

            layout.getLineBounds(startLineNumber, bounds);

            // Saves the first line's right edge before bounds is turned into the single-line
            // rectangle.
            int startLineEndX = bounds.right;
            int startX = (int) startXCoordinates;

            bounds.right = (int) endXCoordinates;
            bounds.left = (int) startXCoordinates;
            int rectCount = endLineNumber - startLineNumber + 1;

            Rect[] rects = new Rect[rectCount];

            if (multiLine) {

                for (int i = startLineNumber; i <= endLineNumber; i++) {
                    Rect r = new Rect();
                    layout.getLineBounds(i, r);
                    if (i == startLineNumber) {
                        r.left = startX;
                        r.right = startLineEndX;
                    } else if (i == endLineNumber) {
                        r.right = bounds.right;
                    }
                    rects[i - startLineNumber] = r;
                }

            } else {
                // On a single line, one rectangle runs from the start x to the end x, with that
                // line's top and bottom.
                rects[0] = bounds;
            }
            return rects;
        }
    }

    public static class CallbackClickableSpan extends ClickableSpan {
        private OnSpanClickListener listener;

        @ColorInt
        private int textColor;

        public CallbackClickableSpan(OnSpanClickListener listener) {
            this.listener = listener;
        }

        public void setTextColor(@ColorInt int color) {
            textColor = color;
        }

        @Override
        public void onClick(View widget) {
            if (listener != null) {
                listener.onSpanClick(widget);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // The underline from ClickableSpan's default style is turned off and the set color is
            // used; if setTextColor was never called, the color stays 0, which is fully
            // transparent.
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.setColor(textColor);
        }
    }

    /**
     * Receives the view that holds the tapped span.
     */
    public interface OnSpanClickListener {
        void onSpanClick(View view);
    }
}
