// Stand-in for the IM UI kit's sticker tab: one sticker package the user holds (its row in the sticker table, its
// pictures in files/stickers/<user>/<package>/), its first picture as the tab icon; a tapped picture is sent to the
// input bar's conversation as a sticker message.
package io.rong.imkit.emoticon;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewParent;
import android.widget.GridLayout;
import android.widget.ImageView;

import java.io.File;

import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.emoticon.task.StickerPackageStorageTask;
import io.rong.imkit.model.EmotionInfo;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.model.Message;

public class StickerTab implements IEmoticonTab {
    private final EmotionInfo info;

    public StickerTab(EmotionInfo info) { this.info = info; }

    /** The package's picture at that index of its lists, where StickerPackageApiTask unpacked it. */
    public static File picture(EmotionInfo info, int index) {
        return new File(StickerPackageStorageTask.getStickerHomeDir() + info.getName(), info.getEmojiResourceList().get(index));
    }

    @Override
    public Drawable obtainTabDrawable(Context context) {
        return new BitmapDrawable(context.getResources(), BitmapFactory.decodeFile(picture(info, 0).getPath()));
    }

    @Override
    public View obtainTabPager(Context context) {
        GridLayout grid = new GridLayout(context);
        grid.setColumnCount(4);
        int size = (int) (72 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < info.getEmojiResourceList().size(); i++) {
            final String stickerId = String.valueOf(info.getEmojiIdList().get(i)), digest = info.getEmojiDescriptionList().get(i);
            ImageView image = new ImageView(context);
            image.setImageBitmap(BitmapFactory.decodeFile(picture(info, i).getPath()));
            image.setPadding(size / 8, size / 8, size / 8, size / 8);
            image.setContentDescription(digest);
            image.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ViewParent p = v.getParent();
                    while (!(p instanceof RongExtension)) p = p.getParent();
                    RongExtension extension = (RongExtension) p;
                    RongIM.getInstance().sendMessage(Message.obtain(extension.getTargetId(), extension.getConversationType(),
                            StickerMessage.obtain(info.getEmojiId(), stickerId, digest)), null, null, (IRongCallback.ISendMessageCallback) null);
                }
            });
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            lp.width = size;
            lp.height = size;
            grid.addView(image, lp);
        }
        return grid;
    }

    @Override
    public void onTableSelected(int position) { }
}
