/*
 * Maps emoji code points to drawable resources and draws them inline in text. init loads two
 * parallel resource arrays into a map keyed by code point and an ordered list used by the index
 * accessors. init must run first, because the other methods read that static state without
 * checking it. The text methods walk the UTF-16 chars, rebuild surrogate pairs into code points,
 * and either report a match or attach an EmojiSpan over the matching chars.
 */
package io.rongcloud.moment.common.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ReplacementSpan;

import io.rongcloud.moment.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmojiManager {

  /**
   * Application context kept by init, so spans created later can load drawables and dimensions
   * without holding an Activity.
   */
  private static Context appContext;
  /**
   * A code repeated in the resource array overwrites its earlier map entry but stays in the list,
   * so getCount can be smaller than the list size.
   */
  private static Map<Integer, EmojiItem> emojiMap;
  /**
   * Keeps resource order for getEmojiCode and getEmojiDrawable.
   */
  private static List<EmojiItem> emojis;
  /**
   * Pixels per dp; EmojiSpan.draw lifts each icon by this amount, which is one dp.
   */
  private static float density;

  private static class EmojiItem {

    int codePoint;
    int resId;

    EmojiItem(int codePoint, int resId) {
      this.codePoint = codePoint;
      this.resId = resId;
    }
  }

  public static int getCount() {
    return emojiMap.size();
  }

  /**
   * Reads rcm_emoji_code and rcm_emoji_res by name from the app's package. Entry i of each array
   * describes the same emoji, so a length mismatch throws. Calling init again replaces all state.
   */
  public static void init(Context context) {
    emojiMap = new HashMap<Integer, EmojiItem>();
    emojis = new ArrayList<EmojiItem>();
    appContext = context.getApplicationContext();

    int[] codes =
        context
            .getResources()
            .getIntArray(
                context.getResources().getIdentifier("rcm_emoji_code", "array", context.getPackageName()));
    TypedArray array =
        context
            .getResources()
            .obtainTypedArray(
                context.getResources().getIdentifier("rcm_emoji_res", "array", context.getPackageName()));

    if (codes.length != array.length()) {
      throw new RuntimeException("Emoji resource init fail.");
    }

    // Starts at -1 and pre-increments in the condition, so i runs from 0 to length - 1.
    // getResourceId gives -1 for an entry that is not a resource reference.
    for (int i = -1; ++i < codes.length; ) {
      EmojiItem emojiItem = new EmojiItem(codes[i], array.getResourceId(i, -1));
      emojiMap.put(codes[i], emojiItem);
      emojis.add(emojiItem);
    }

    density = context.getResources().getDisplayMetrics().density;
    array.recycle();
  }

  /**
   * Returns at the first mapped char or pair. A high surrogate is skipped and checked later with
   * the low surrogate that follows it, and a lone low surrogate is ignored. A character above
   * U+FFFF is therefore looked up at its second char, using the code point rebuilt from both
   * chars.
   */
  public static boolean containsEmoji(String message) {

    if (message == null) {
      return false;
    }

    char[] chars = message.toCharArray();

    for (int i = -1; ++i < chars.length; ) {
      // High surrogate
      if (Character.isHighSurrogate(chars[i])) {
        continue;
      }

      int codePoint = chars[i];

      // Low surrogate
      if (Character.isLowSurrogate(chars[i])) {
        if (i > 0 && Character.isSurrogatePair(chars[i - 1], chars[i])) {
          codePoint = Character.toCodePoint(chars[i - 1], chars[i]);
        } else {
          continue;
        }
      }

      if (emojiMap.containsKey(codePoint)) {
        return true;
      }
    }

    return false;
  }

  /**
   * Returns a spanned copy of the message, or null for null input. A span starts one index back
   * when the match came from a surrogate pair, so it covers both chars. SPAN_EXCLUSIVE_EXCLUSIVE
   * keeps text inserted at either edge outside the span.
   */
  public static CharSequence replaceEmojis(String message) {

    if (message == null) {
      return message;
    }

    char[] chars = message.toCharArray();
    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(message);

    for (int i = -1; ++i < chars.length; ) {
      // High surrogate
      if (Character.isHighSurrogate(chars[i])) {
        continue;
      }

      int codePoint = chars[i];
      boolean surrogate = false;

      // Low surrogate
      if (Character.isLowSurrogate(chars[i])) {
        if (i > 0 && Character.isSurrogatePair(chars[i - 1], chars[i])) {
          codePoint = Character.toCodePoint(chars[i - 1], chars[i]);
          surrogate = true;
        } else {
          continue;
        }
      }

      if (emojiMap.containsKey(codePoint)) {

        spannableStringBuilder.setSpan(
            new EmojiSpan(codePoint),
            surrogate ? i - 1 : i,
            i + 1,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      }
    }

    return spannableStringBuilder;
  }

  /**
   * Uses the same scan as replaceEmojis but marks the given Spannable in place.
   * SPAN_EXCLUSIVE_INCLUSIVE lets text inserted right after an emoji join its span.
   */
  public static void addEmojiSpans(Spannable spannable) {

    char[] chars = spannable.toString().toCharArray();

    for (int i = -1; ++i < chars.length; ) {
      // High surrogate
      if (Character.isHighSurrogate(chars[i])) {
        continue;
      }

      int codePoint = chars[i];
      boolean surrogate = false;

      // Low surrogate
      if (Character.isLowSurrogate(chars[i])) {
        if (i > 0 && Character.isSurrogatePair(chars[i - 1], chars[i])) {
          codePoint = Character.toCodePoint(chars[i - 1], chars[i]);
          surrogate = true;
        } else {
          continue;
        }
      }

      if (emojiMap.containsKey(codePoint)) {

        spannable.setSpan(
            new EmojiSpan(codePoint),
            surrogate ? i - 1 : i,
            i + 1,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
      }
    }
  }

  /**
   * An index outside init order throws from the list.
   */
  public static int getEmojiCode(int i) {
    return emojis.get(i).codePoint;
  }

  /**
   * Returns null for an out-of-range index instead of throwing.
   */
  public static Drawable getEmojiDrawable(Context context, int i) {
    Drawable drawable = null;
    if (i >= 0 && i < emojis.size()) {
      EmojiItem emojiItem = emojis.get(i);
      drawable = context.getResources().getDrawable(emojiItem.resId);
    }
    return drawable;
  }

  public static class EmojiSpan extends ReplacementSpan {

    private static final String TAG = "DynamicDrawableSpan";
    public static final int ALIGN_BOTTOM = 0;
    Drawable drawable;
    private WeakReference<Drawable> mDrawableRef;

    /**
     * Resolves the drawable and its square bounds once. The shown callers check the map before
     * constructing, so the drawable is set for them.
     */
    private EmojiSpan(int codePoint) {

      if (emojiMap.containsKey(codePoint)) {

        drawable =
            appContext.getResources().getDrawable(emojiMap.get(codePoint).resId);

        // Both sides come from the same dimension in pixels; they are truncated to int and clamped
        // at 0.
        int width = (int) (appContext.getResources().getDimension(
                R.dimen.moment_dimens_size_16));
        int height = (int) (appContext.getResources().getDimension(
                R.dimen.moment_dimens_size_16));

        drawable.setBounds(
            0, 0, width <= 0 ? 0 : width, height <= 0 ? 0 : height);
      }
    }

    /**
     * The field keeps a strong reference to the same drawable, so the weak reference is not
     * cleared while the span exists.
     */
    private Drawable getDrawable() {
      Drawable dr = null;
      if (mDrawableRef != null) {
        dr = mDrawableRef.get();
      }
      if (dr == null) {
        dr = resolveDrawable();
        mDrawableRef = new WeakReference<Drawable>(dr);
      }
      return dr;
    }

    public Drawable resolveDrawable() {
      return drawable;
    }

    @Override
    public void draw(
        Canvas canvas,
        CharSequence text,
        int start,
        int end,
        float x,
        int top,
        int y,
        int bottom,
        Paint paint) {
      Drawable b = getDrawable();
      canvas.save();
      // Aligns the icon's bottom with the line bottom, then raises it by density pixels. For
      // example, bottom 100, bounds bottom 48 and density 3 give 52 - 3 = 49.
      float transY = bottom - b.getBounds().bottom;
      transY -= density;
      canvas.translate(x, (int) transY);
      b.draw(canvas);
      canvas.restore();
    }

    @Override
    public int getSize(
        Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
      Drawable d = getDrawable();
      Rect rect = d.getBounds();
      // Sets the line's ascent and top to the icon height above the baseline and nothing below it.
      // The width returned is the icon's right edge.
      if (fm != null) {
        fm.ascent = -rect.bottom;
        fm.descent = 0;

        fm.top = fm.ascent;
        fm.bottom = 0;
      }

      return rect.right;
    }
  }
}
