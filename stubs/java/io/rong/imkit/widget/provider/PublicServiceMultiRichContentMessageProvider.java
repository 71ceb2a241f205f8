// Stand-in for the IM UI kit's PublicServiceMultiRichContentMessageProvider: the first article as a card,
// the others in a list below it; a click opens the first article in the kit's web view.
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.model.UIMessage;
import io.rong.imkit.utils.Utils;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imlib.publicservice.message.PublicServiceMultiRichContentMessage;
import io.rong.message.RichContentItem;

/**
 * Unlike the kit's class, this stub carries no ProviderTag, so nothing here ties it to
 * PublicServiceMultiRichContentMessage or sets its display options.
 */
public class PublicServiceMultiRichContentMessageProvider extends IContainerItemProvider.MessageProvider<PublicServiceMultiRichContentMessage> {
    public class ViewHolder {
        public AsyncImageView image;
        public TextView title;
        public ListView lv;
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int dp = (int) context.getResources().getDisplayMetrics().density;
        ViewHolder h = new ViewHolder();
        h.image = new AsyncImageView(context);
        root.addView(h.image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 120 * dp));
        h.title = new TextView(context);
        h.title.setTextSize(16);
        root.addView(h.title);
        h.lv = new ListView(context);
        root.addView(h.lv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.setTag(h);
        return root;
    }

    @Override
    public void bindView(View v, int position, PublicServiceMultiRichContentMessage content, UIMessage message) {
        ViewHolder h = (ViewHolder) v.getTag();
        List<RichContentItem> items = content.getMessages();
        if (items == null || items.isEmpty()) return;
        h.title.setText(items.get(0).getTitle());
        h.image.setResource(items.get(0).getImageUrl(), 0);
        List<String> rest = new ArrayList<>();
        for (int i = 1; i < items.size(); i++) rest.add(items.get(i).getTitle());
        h.lv.setAdapter(new ArrayAdapter<>(v.getContext(), android.R.layout.simple_list_item_1, rest));
        int rowHeight = (int) (48 * v.getResources().getDisplayMetrics().density);
        h.lv.getLayoutParams().height = rowHeight * rest.size();
    }

    @Override
    public Spannable getContentSummary(PublicServiceMultiRichContentMessage data) {
        List<RichContentItem> items = data.getMessages();
        return new SpannableString(items == null || items.isEmpty() ? "" : items.get(0).getTitle());
    }

    @Override
    public void onItemClick(View view, int position, PublicServiceMultiRichContentMessage content, UIMessage message) {
        List<RichContentItem> items = content.getMessages();
        if (items == null || items.isEmpty()) return;
        RichContentItem item = items.get(0);
        Utils.openCustomLink(view.getContext(), item.getUrl(), item.getTitle(), item.getImageUrl());
    }
}
