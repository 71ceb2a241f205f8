package io.rong.imkit.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view that shows as much of its text as fits its lines, ending with an ellipsis.
 */
public class EllipsizeTextView extends TextView {

    public EllipsizeTextView(Context context) {
        super(context);
    }

    public EllipsizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EllipsizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets the text, cut at the end with an ellipsis when it runs past the maximum lines.
     */
    public void setAdaptiveText(String text) {
        setEllipsize(TextUtils.TruncateAt.END);
        setText(text);
    }
}
