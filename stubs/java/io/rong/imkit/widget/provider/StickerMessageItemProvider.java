// Stand-in for the IM UI kit's sticker message bubble: the sticker's picture from the user's copy of its package
// (sticker table and files/stickers/<user>/<package>/); without that package, its description in brackets.
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.emoticon.StickerMessage;
import io.rong.imkit.emoticon.StickerTab;
import io.rong.imkit.emoticon.db.StickerDbHelper;
import io.rong.imkit.emoticon.db.StickerPackageTable;
import io.rong.imkit.model.EmotionInfo;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;

@ProviderTag(messageContent = StickerMessage.class, showProgress = false, showReadState = true)
public class StickerMessageItemProvider extends IContainerItemProvider.MessageProvider<StickerMessage> {
    @Override
    public View newView(Context context, ViewGroup group) {
        return new TextView(context);
    }

    @Override
    public void bindView(View v, int position, StickerMessage content, UIMessage message) {
        TextView view = (TextView) v;
        EmotionInfo info = StickerDbHelper.getInstance() == null || content.getPackageId() == null ? null
                : StickerPackageTable.getLocalEmotion(StickerDbHelper.getInstance().getReadableDatabase(), RongIM.getInstance().getCurrentUserId(), content.getPackageId());
        int index = -1;
        for (int i = 0; info != null && i < info.getEmojiIdList().size(); i++) if (String.valueOf(info.getEmojiIdList().get(i)).equals(content.getStickerId())) index = i;
        if (index < 0) {
            view.setCompoundDrawables(null, null, null, null);
            view.setText("[" + content.getDigest() + "]");
            return;
        }
        int size = (int) (100 * v.getResources().getDisplayMetrics().density);
        Drawable picture = new BitmapDrawable(v.getResources(), BitmapFactory.decodeFile(StickerTab.picture(info, index).getPath()));
        picture.setBounds(0, 0, size, size);
        view.setText(null);
        view.setCompoundDrawables(null, picture, null, null);
    }

    @Override
    public Spannable getContentSummary(StickerMessage data) { return getContentSummary(RongContext.getInstance(), data); }

    @Override
    public Spannable getContentSummary(Context context, StickerMessage data) {
        return new SpannableString("[" + context.getString(io.rong.imkit.R.string.rcm_word_emoji) + "]");
    }

    @Override
    public void onItemClick(View view, int position, StickerMessage content, UIMessage message) { }
}
