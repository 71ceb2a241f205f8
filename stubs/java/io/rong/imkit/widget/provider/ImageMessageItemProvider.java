// Stand-in for the IM UI kit's ImageMessageItemProvider: the picture bubble shows the thumbnail (the Base64
// thumbnail, else the thumbnail or media URL); a click opens nothing of its own (the app's click listener does).
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.message.ImageMessage;

@ProviderTag(messageContent = ImageMessage.class, showProgress = false, showReadState = true)
public class ImageMessageItemProvider extends IContainerItemProvider.MessageProvider<ImageMessage> {
    @Override
    public View newView(Context context, ViewGroup group) {
        int dp = (int) context.getResources().getDisplayMetrics().density;
        AsyncImageView image = new AsyncImageView(context);
        image.setLayoutParams(new ViewGroup.LayoutParams(120 * dp, 120 * dp));
        return image;
    }

    @Override
    public void bindView(View v, int position, ImageMessage content, UIMessage message) {
        AsyncImageView image = (AsyncImageView) v;
        if (!TextUtils.isEmpty(content.getBase64())) {
            byte[] b = Base64.decode(content.getBase64(), Base64.DEFAULT);
            image.setImageBitmap(BitmapFactory.decodeByteArray(b, 0, b.length));
        } else {
            image.setResource(content.getThumUri() != null ? content.getThumUri() : content.getMediaUrl());
        }
    }

    @Override
    public Spannable getContentSummary(ImageMessage data) { return getContentSummary(io.rong.imkit.RongContext.getInstance(), data); }

    @Override
    public Spannable getContentSummary(Context context, ImageMessage data) { return new SpannableString(context.getString(io.rong.imkit.R.string.rc_message_content_image)); }

    /**
     * A click does nothing in this stub, whereas the kit's provider opens its picture viewer
     * (PicturePagerActivity) on the clicked message.
     */
    @Override
    public void onItemClick(View view, int position, ImageMessage content, UIMessage message) { }
}
