/*
 * Shows a one-line quote bar built in code, with an ellipsized text and a cancel icon.
 * buildReference both builds the ReferenceMessage to send and fills the bar's text. clearReference
 * empties and hides the bar. Cancel clicks are passed on to the listener, which decides what to
 * clear.
 */
package com.mivinia.shougangtong.kit.reference;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivinia.shougangtong.lib.reference.ReferenceMessage;

import java.nio.charset.StandardCharsets;

import io.rong.imkit.model.UIMessage;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.FileMessage;
import io.rong.message.ImageMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;

/**
 * The bar above the chat input that shows the message being quoted ("sender: summary") with a
 * button that cancels the quote. buildReference turns the long-pressed message into the quote
 * that the next text is sent with.
 */
public class ReferenceView extends LinearLayout {

    /**
     * Called when the cancel icon is tapped; the bar does not hide itself.
     */
    public interface CancelListener {
        void cancelClick();
    }

    private final TextView contentView;
    /**
     * May be null, in which case a tap on cancel does nothing.
     */
    private CancelListener cancelListener;

    public ReferenceView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 8 dp in pixels, used as padding and, tripled, as the size of the cancel icon.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        setPadding(padding, padding / 2, padding, padding / 2);
        setBackgroundColor(0xFFF2F3F5);
        contentView = new TextView(context);
        contentView.setSingleLine();
        contentView.setEllipsize(TextUtils.TruncateAt.END);
        contentView.setTextColor(0xFF7F7F7F);
        // Width 0 with weight 1 lets the text take all the space the icon leaves, so long text is
        // cut with an ellipsis.
        addView(contentView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        ImageView cancel = new ImageView(context);
        cancel.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        cancel.setContentDescription("cancel");
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.cancelClick();
                }
            }
        });
        addView(cancel, new LayoutParams(padding * 3, padding * 3));
    }

    public void setCancelListener(CancelListener listener) {
        this.cancelListener = listener;
    }

    /**
     * The quote of the message (its sender, kind and encoded content), shown in this bar; null for
     * a message without content. A quoted quote is quoted as its reply text.
     */
    public ReferenceMessage buildReference(UIMessage uiMessage) {
        // Returns null for a null message or a message without content, and leaves the bar
        // unchanged.
        MessageContent content = uiMessage == null ? null : uiMessage.getContent();
        if (content == null) {
            return null;
        }
        // Quoting a quote keeps only the text its sender typed, as a plain text message, so quotes
        // do not nest.
        if (content instanceof io.rong.message.ReferenceMessage) {
            content = TextMessage.obtain(((io.rong.message.ReferenceMessage) content).getEditSendText());
        }
        // The tag's value names the message type; content classes without a MessageTag cannot be
        // quoted and yield null.
        MessageTag tag = content.getClass().getAnnotation(MessageTag.class);
        if (tag == null) {
            return null;
        }
        String senderId = uiMessage.getSenderUserId();
        // The content is stored as its encoded bytes read as a UTF-8 string, next to the sender id
        // and the type name.
        ReferenceMessage reference = new ReferenceMessage(null, senderId, tag.value(),
                new String(content.encode(), StandardCharsets.UTF_8));
        UserInfo sender = RongUserInfoManager.getInstance().getUserInfo(senderId);
        // Falls back to the raw sender id when the user's info is not cached or the name is empty.
        String name = sender != null && !TextUtils.isEmpty(sender.getName()) ? sender.getName() : senderId;
        contentView.setText(name + ": " + summary(content));
        return reference;
    }

    /**
     * Short label per content kind; kinds not listed get a generic label.
     */
    private String summary(MessageContent content) {
        if (content instanceof TextMessage) {
            return ((TextMessage) content).getContent();
        } else if (content instanceof ImageMessage) {
            return "[图片]";
        } else if (content instanceof FileMessage) {
            return "[文件] " + ((FileMessage) content).getName();
        } else if (content instanceof RichContentMessage) {
            return "[链接] " + ((RichContentMessage) content).getTitle();
        }
        return "[消息]";
    }

    /** Hides the bar and forgets the quoted text. */
    public void clearReference() {
        // The text is reset as well as hidden, so a later show without buildReference displays
        // nothing stale.
        contentView.setText("");
        setVisibility(GONE);
    }
}
