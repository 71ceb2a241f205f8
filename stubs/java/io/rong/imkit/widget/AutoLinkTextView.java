// Stand-in for the IM UI kit's AutoLinkTextView: a TextView that turns web addresses, mails and phone numbers into links.
package io.rong.imkit.widget;

import android.content.Context;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.widget.TextView;

public class AutoLinkTextView extends TextView {
    public AutoLinkTextView(Context context) { super(context); setAutoLinkMask(Linkify.ALL); }
    public AutoLinkTextView(Context context, AttributeSet attrs) { super(context, attrs); setAutoLinkMask(Linkify.ALL); }
}
