// Stand-in for the IM UI kit's AndroidEmojiTab: a grid of Unicode emoji with a delete key.
package io.rong.imkit.emoticon;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

public class AndroidEmojiTab implements IEmoticonTab {
    /**
     * A short fixed list of code points on one page; the kit's emoji tab lays out its whole emoji
     * set over several pages.
     */
    private static final int[] EMOJI = {0x1F600, 0x1F601, 0x1F602, 0x1F603, 0x1F604, 0x1F605, 0x1F606, 0x1F609, 0x1F60A,
            0x1F60B, 0x1F60D, 0x1F60E, 0x1F610, 0x1F612, 0x1F614, 0x1F618, 0x1F61C, 0x1F620, 0x1F622, 0x1F62D,
            0x1F631, 0x1F44D, 0x1F44E, 0x1F44F, 0x1F64F, 0x1F4AA, 0x2764, 0x1F389};
    private IEmojiItemClickListener listener;

    public void setOnItemClickListener(IEmojiItemClickListener listener) { this.listener = listener; }

    /**
     * Gives no tab icon in this stub, unlike the kit's emoji tab, which returns its icon drawable.
     */
    @Override
    public Drawable obtainTabDrawable(Context context) { return null; }

    @Override
    public View obtainTabPager(Context context) {
        GridLayout grid = new GridLayout(context);
        grid.setColumnCount(8);
        for (int code : EMOJI) {
            final String emoji = new String(Character.toChars(code));
            grid.addView(key(context, emoji, new View.OnClickListener() {
                public void onClick(View v) { if (listener != null) listener.onEmojiClick(emoji); }
            }));
        }
        grid.addView(key(context, "\u232B", new View.OnClickListener() {
            public void onClick(View v) { if (listener != null) listener.onDeleteClick(); }
        }));
        return grid;
    }

    private static TextView key(Context context, String text, View.OnClickListener l) {
        TextView t = new TextView(context);
        t.setText(text);
        t.setTextSize(24);
        t.setGravity(Gravity.CENTER);
        int pad = (int) (6 * context.getResources().getDisplayMetrics().density);
        t.setPadding(pad, pad, pad, pad);
        t.setOnClickListener(l);
        return t;
    }

    @Override
    public void onTableSelected(int position) { }
}
