package com.mivinia.shougangtong.kit.error;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.rong.imkit.message.CloudFileMessage;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

/**
 * Item of a file shared from the cloud drive: its name and size; a tap opens the file's link.
 */
@ProviderTag(messageContent = CloudFileMessage.class, showProgress = false, showReadState = true)
public class BaseListener extends IContainerItemProvider.MessageProvider<CloudFileMessage> {

    @Override
    public View newView(Context context, ViewGroup group) {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(0xFFFFFFFF);
        TextView name = new TextView(context);
        name.setTextSize(15);
        name.setMaxLines(2);
        TextView size = new TextView(context);
        size.setTextSize(12);
        size.setTextColor(0xFF999999);
        root.addView(name);
        root.addView(size);
        root.setTag(new TextView[]{name, size});
        return root;
    }

    @Override
    public void bindView(View v, int position, CloudFileMessage content, UIMessage message) {
        TextView[] views = (TextView[]) v.getTag();
        views[0].setText(content.getName());
        views[1].setText(Formatter.formatFileSize(v.getContext(), content.getSize()));
    }

    @Override
    public Spannable getContentSummary(CloudFileMessage data) {
        return new SpannableString("[文件] " + (data.getName() == null ? "" : data.getName()));
    }

    @Override
    public void onItemClick(View view, int position, CloudFileMessage content, UIMessage message) {
        Uri uri = content.getFileUrl();
        if (uri == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            view.getContext().startActivity(intent);
        } catch (Exception ignored) {
            // No app on the device opens this link.
        }
    }
}
