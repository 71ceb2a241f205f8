// Stand-in for the IM UI kit's IEmoticonTab: a tab of the input bar's emoticon board.
package io.rong.imkit.emoticon;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

public interface IEmoticonTab {
    Drawable obtainTabDrawable(Context context);
    View obtainTabPager(Context context);
    void onTableSelected(int position);
}
