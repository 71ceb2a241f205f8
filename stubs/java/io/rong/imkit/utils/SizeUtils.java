// Stand-in for the IM UI kit's SizeUtils: dp to pixels.
package io.rong.imkit.utils;

import android.content.Context;

public class SizeUtils {
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
