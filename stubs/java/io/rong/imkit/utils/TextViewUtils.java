// Stand-in for the IM UI kit's TextViewUtils: message text as a spannable with its web links marked;
// the callback gets the finished spannable on the main thread.
package io.rong.imkit.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.util.Linkify;

public class TextViewUtils {
    public interface RegularCallBack {
        void finish(SpannableStringBuilder builder);
    }

    public static SpannableStringBuilder getSpannable(String content, final RegularCallBack callBack) {
        final SpannableStringBuilder builder = new SpannableStringBuilder(content == null ? "" : content);
        Linkify.addLinks(builder, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
        if (callBack != null) new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() { callBack.finish(builder); }
        });
        return builder;
    }
}
