// Stand-in for the IM UI kit's FileMessageItemProvider: a file bubble (type icon, name, size); a click
// downloads the file if needed and opens it.
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.utils.FileTypeUtils;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.message.FileMessage;

@ProviderTag(messageContent = FileMessage.class, showProgress = false, showReadState = true)
public class FileMessageItemProvider extends IContainerItemProvider.MessageProvider<FileMessage> {
    public class ViewHolder {
        public ImageView fileTypeImage;
        public TextView fileName;
        public TextView fileSize;
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        LinearLayout root = new LinearLayout(context);
        root.setGravity(Gravity.CENTER_VERTICAL);
        int dp = (int) context.getResources().getDisplayMetrics().density;
        root.setPadding(8 * dp, 8 * dp, 8 * dp, 8 * dp);
        ViewHolder h = new ViewHolder();
        h.fileTypeImage = new ImageView(context);
        root.addView(h.fileTypeImage, new LinearLayout.LayoutParams(40 * dp, 40 * dp));
        LinearLayout text = new LinearLayout(context);
        text.setOrientation(LinearLayout.VERTICAL);
        h.fileName = new TextView(context);
        h.fileSize = new TextView(context);
        h.fileSize.setTextSize(12);
        text.addView(h.fileName);
        text.addView(h.fileSize);
        root.addView(text);
        root.setTag(h);
        return root;
    }

    @Override
    public void bindView(View v, int position, FileMessage content, UIMessage message) {
        ViewHolder h = (ViewHolder) v.getTag();
        h.fileName.setText(content.getName());
        h.fileSize.setText(FileTypeUtils.formatFileSize(content.getSize()));
        h.fileTypeImage.setImageResource(FileTypeUtils.fileTypeImageId(v.getContext(), content.getName()));
    }

    @Override
    public Spannable getContentSummary(FileMessage data) { return getContentSummary(io.rong.imkit.RongContext.getInstance(), data); }

    @Override
    public Spannable getContentSummary(Context context, FileMessage data) { return new SpannableString(context.getString(io.rong.imkit.R.string.rce_search_file_prefix) + " " + data.getName()); }

    /**
     * This stub looks for a local copy, downloads the file if there is none and then hands it
     * straight to another app, silently giving up when the download fails or no app can open it;
     * the kit's provider instead opens its own file preview screen, passing it the message and its
     * progress.
     */
    @Override
    public void onItemClick(final View view, int position, final FileMessage content, UIMessage message) {
        Uri local = content.getLocalPath();
        if (local != null && local.getPath() != null && new java.io.File(local.getPath()).exists()) {
            open(view, content, local.getPath());
            return;
        }
        RongIM.getInstance().downloadMediaMessage(message.getMessage(), new IRongCallback.IDownloadMediaMessageCallback() {
            public void onSuccess(Message m) {
                Uri path = ((FileMessage) m.getContent()).getLocalPath();
                if (path != null) open(view, content, path.getPath());
            }
            public void onProgress(Message m, int progress) { }
            public void onError(Message m, RongIMClient.ErrorCode code) { }
            public void onCanceled(Message m) { }
        });
    }

    private static void open(View view, FileMessage content, String path) {
        try {
            view.getContext().startActivity(FileTypeUtils.getOpenFileIntent(content.getName(), path));
        } catch (Exception ignored) {
            // no app can open this file type
        }
    }
}
