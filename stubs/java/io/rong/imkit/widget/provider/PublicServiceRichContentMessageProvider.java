// Stand-in for the IM UI kit's PublicServiceRichContentMessageProvider: an article card (title, time,
// picture, digest) built in code; a click opens the article in the kit's web view.
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.rong.imkit.model.UIMessage;
import io.rong.imkit.utils.RongDateUtils;
import io.rong.imkit.utils.Utils;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imlib.publicservice.message.PublicServiceRichContentMessage;
import io.rong.message.RichContentItem;

public class PublicServiceRichContentMessageProvider extends IContainerItemProvider.MessageProvider<PublicServiceRichContentMessage> {
    public class ViewHolder {
        public TextView title;
        public TextView time;
        public AsyncImageView image;
        public TextView content;
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int dp = (int) context.getResources().getDisplayMetrics().density;
        root.setPadding(8 * dp, 8 * dp, 8 * dp, 8 * dp);
        ViewHolder h = new ViewHolder();
        h.title = new TextView(context);
        h.title.setTextSize(16);
        root.addView(h.title);
        h.time = new TextView(context);
        h.time.setTextSize(12);
        root.addView(h.time);
        h.image = new AsyncImageView(context);
        root.addView(h.image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 120 * dp));
        h.content = new TextView(context);
        root.addView(h.content);
        root.setTag(h);
        return root;
    }

    @Override
    public void bindView(View v, int position, PublicServiceRichContentMessage content, UIMessage message) {
        ViewHolder h = (ViewHolder) v.getTag();
        RichContentItem item = content.getMessage();
        h.time.setText(RongDateUtils.getConversationFormatDate(message.getSentTime(), v.getContext()));
        if (item == null) return;
        h.title.setText(item.getTitle());
        h.content.setText(item.getDigest());
        h.image.setResource(item.getImageUrl(), 0);
    }

    @Override
    public Spannable getContentSummary(PublicServiceRichContentMessage data) {
        return new SpannableString(data.getMessage() == null ? "" : data.getMessage().getTitle());
    }

    @Override
    public void onItemClick(View view, int position, PublicServiceRichContentMessage content, UIMessage message) {
        RichContentItem item = content.getMessage();
        if (item != null) Utils.openCustomLink(view.getContext(), item.getUrl(), item.getTitle(), item.getImageUrl());
    }
}
