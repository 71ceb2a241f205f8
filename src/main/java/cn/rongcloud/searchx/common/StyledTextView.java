/*
 * Extends the app-compatible text view with setters that color one character range of the shown
 * text. The short form uses the default search-highlight color; the long form builds a span over a
 * copy of the text and falls back to plain text when the range runs past the end.
 */
package cn.rongcloud.searchx.common;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import androidx.annotation.ColorRes;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import cn.rongcloud.contact.R;

public class StyledTextView extends AppCompatTextView {

  public StyledTextView(Context context) {
    super(context);
  }

  public StyledTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public StyledTextView(
      Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * Delegates with the default highlight color resource, so callers only give the range to color.
   */
  public void setTextAndStyle(CharSequence text, int highlightStart, int highlightEnd) {
    setTextAndStyle(text, R.color.rce_search_highlight, highlightStart, highlightEnd);
  }

  public void setTextAndStyle(CharSequence text, @ColorRes int colorRes, int highlightStart,
      int highlightEnd) {
    // Null or empty text returns at once and leaves whatever text the view already showed.
    if(TextUtils.isEmpty(text)){
      return;
    }
    Context context = getContext();
    ForegroundColorSpan textColorSpan = new ForegroundColorSpan(
        ContextCompat.getColor(context, colorRes));
    SpannableStringBuilder builder = new SpannableStringBuilder(text);
    // An out-of-range bound shows the text uncolored instead of setting a span, e.g. "abc" (length
    // 3) with end 4 goes here.
    if(highlightStart > text.length() || highlightEnd > text.length()){
      setText(text);
      return;
    }
    // A negative start or end, such as -1, skips the span, so the builder is shown with no color.
    if (highlightStart >= 0 && highlightEnd >= 0) {
      builder.setSpan(textColorSpan, highlightStart, highlightEnd, 33);
    }
    setText(builder);
  }
}
