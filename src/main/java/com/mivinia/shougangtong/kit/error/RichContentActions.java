/*
 * Static helpers for rich content message items. The first opens an item's link in an in-app web
 * view titled with the public service name. The second shows a three-option popup to forward the
 * item, delete the message, or hand off to a custom long-click handler. Both use the item view
 * only to reach its Context.
 */
package com.mivinia.shougangtong.kit.error;

import android.content.Intent;
import android.view.View;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.forward.ForwardActivity;
import com.mivinia.shougangtong.kit.ui.forward.ForwardConstants;
import com.mivinia.shougangtong.kit.ui.oa.RceWebViewActivity;
import com.mivinia.shougangtong.kit.ui.util.ExtraKeys;
import com.mivinia.shougangtong.lib.PublicServiceManager;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.model.Event;
import com.mivinia.shougangtong.lib.model.PublicServiceInfo;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.utilities.OptionsPopupDialog;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.RichContentItem;
import io.rong.message.RichContentMessage;

public class RichContentActions {

    public static void openPublicServiceLink(final View view, final Message message, final RichContentItem item) {
        // Only app public service and public service conversations are handled; for any other
        // type, the call does nothing.
        if(message.getConversationType().equals(Conversation.ConversationType.APP_PUBLIC_SERVICE) ||
                message.getConversationType().equals(Conversation.ConversationType.PUBLIC_SERVICE)){
            // The web view starts only after the service info lookup succeeds, because its name
            // goes into the intent; no activity is started here on failure.
            PublicServiceManager.getInstance().getInfo(message.getTargetId(), new SimpleResultCallback<PublicServiceInfo>() {
                @Override
                public void onSuccessOnUiThread(PublicServiceInfo publicServiceInfo) {
                    String url = item.getUrl();
                    Intent intent = new Intent(view.getContext(), RceWebViewActivity.class);
                    // setPackage limits the intent to this app's own package.
                    intent.setPackage(view.getContext().getPackageName());
                    intent.putExtra(ExtraKeys.url, url);
                    intent.putExtra(ExtraKeys.publicServiceName, publicServiceInfo.getName());
                    view.getContext().startActivity(intent);
                }
            });
        }
    }

    /**
     * 弹出富文本消息的操作选项
     * @param view ItemView
     * @param message 消息体
     * @param item 消息体中的一个元素
     */
    public static void showMessageOptions(final View view, final UIMessage message, final RichContentItem item) {
        // The array order fixes the indexes handled below: 0 forwards, 1 deletes and 2 opens more
        // operations.
        String[] items = new String[]{
                view.getContext().getResources().getString(R.string.rce_forward_message),
                view.getContext().getResources().getString(R.string.rce_delete_message),
                view.getContext().getResources().getString(R.string.rce_more_operation)
        };
        OptionsPopupDialog.newInstance(view.getContext(), items).setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
            @Override
            public void onOptionsItemClicked(int which) {
                if (which == 0) {
                    // Forwarding sends a new RichContentMessage built from this single item only.
                    // It is wrapped with the original target and conversation type, not the
                    // original message.
                    RichContentMessage richContentMessage = RichContentMessage.obtain(item.getTitle(), item.getDigest(), item.getImageUrl(), item.getUrl());
                    Message rcMessage = Message.obtain(message.getTargetId(), message.getConversationType(), richContentMessage);
                    Intent intent = new Intent(view.getContext(), ForwardActivity.class);
                    intent.putExtra(ForwardConstants.EXTRA_SINGLE_TRANSMIT, true);
                    intent.putExtra(ForwardConstants.EXTRA_MESSAGE, rcMessage);
                    view.getContext().startActivity(intent);
                } else if(which == 1) {
                    // This deletes the whole message by id, not just the item, and the null
                    // callback means the result is not observed.
                    RongIM.getInstance().deleteMessages(new int[]{message.getMessageId()}, null);
                } else if(which == 2) {
                    // More operations are delegated by posting an event that carries the UIMessage
                    // to the default EventBus, where a subscriber acts on it.
                    EventBus.getDefault().post(new Event.OnCustomLongClickEvent(message));
                }
            }
        }).show();
    }
}
