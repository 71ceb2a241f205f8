// Stand-in for the IM UI kit's SpannableTextView: a TextView for message content with spans.
package io.rong.imkit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class SpannableTextView extends TextView {
    public SpannableTextView(Context context) { super(context); }
    public SpannableTextView(Context context, AttributeSet attrs) { super(context, attrs); }
}
