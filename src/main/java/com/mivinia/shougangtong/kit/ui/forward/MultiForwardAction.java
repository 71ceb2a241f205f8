/*
 * Provides the share entry of a conversation's multi-select menu: an icon, a title and a click
 * handler. On click it takes the checked messages from the ConversationFragment and rejects the
 * whole selection as soon as one fails isForwardable. Otherwise it turns group notices into plain
 * text messages and public-service rich content into one RichContentMessage per article, passing
 * other messages through unchanged. The resulting list goes to ForwardActivity for a result. The
 * rejection dialog uses the Context stored by obtainDrawable, so obtainDrawable must have run
 * before onClick.
 */
package com.mivinia.shougangtong.kit.ui.forward;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import cn.rongcloud.widget.PromptDialog;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.lib.message.GroupNoticeMessage;

import io.rong.calllib.message.CallSTerminateMessage;
import io.rong.imkit.actions.IClickActions;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.publicservice.message.PublicServiceMultiRichContentMessage;
import io.rong.imlib.publicservice.message.PublicServiceRichContentMessage;
import io.rong.message.FileMessage;
import io.rong.message.RichContentItem;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 会话多选菜单中的分享（转发）操作
 */
public class MultiForwardAction implements IClickActions {

    /**
     * Captured in obtainDrawable and null until then.
     */
    private Context context;

    public MultiForwardAction() {
    }

    @Override
    public Drawable obtainDrawable(Context context) {
        this.context = context;
        return context.getResources().getDrawable(R.drawable.rce_selector_multi_forward);
    }

    @Override
    public String addTitle() {
        return "分享";
    }

    @Override
    public void onClick(Fragment fragment) {
        List<Message> multiSelectedMsgs = ((ConversationFragment) fragment).getCheckedMessages();
        ArrayList<Message> forwardingMsgList = new ArrayList<>();
        // Starts true, so an empty selection leaves an empty list and a true flag: no screen opens
        // and no dialog shows.
        boolean flg = true;
        for (Message msg : multiSelectedMsgs) {
            flg = isForwardable(msg);//判断是否可转发
            // Stopping at the first rejected message can leave forwardingMsgList partly filled,
            // but the flag check after the loop discards it.
            if (!flg) {
                break;
            }
            if (msg.getContent() instanceof GroupNoticeMessage) {
                // The notice text becomes a TextMessage addressed to the original target id and
                // conversation type.
                TextMessage txtMsg = TextMessage.obtain(((GroupNoticeMessage) msg.getContent()).getContent());
                Message forwardMsg = Message.obtain(msg.getTargetId(), msg.getConversationType(), txtMsg);
                forwardingMsgList.add(forwardMsg);
            } else if (msg.getContent() instanceof PublicServiceRichContentMessage) {
                // A rich message without an item adds nothing. If every selected message adds
                // nothing, nothing happens after the loop.
                if (((PublicServiceRichContentMessage) msg.getContent()).getMessage() != null) {
                    RichContentItem item = ((PublicServiceRichContentMessage) msg.getContent()).getMessage();
                    if (item != null) {
                        forwardingMsgList.add(toForwardMessage(item, msg));
                    }
                }
            } else if (msg.getContent() instanceof PublicServiceMultiRichContentMessage) {
                PublicServiceMultiRichContentMessage content = (PublicServiceMultiRichContentMessage) msg.getContent();
                if (content != null) {
                    ArrayList<RichContentItem> items = content.getMessages();
                    if (items != null) {
                        // Each non-null article becomes its own message, so one message with three
                        // articles adds three entries.
                        for (RichContentItem item : items) {
                            if (item != null) {
                                forwardingMsgList.add(toForwardMessage(item, msg));
                            }
                        }
                    }
                }
            } else {
                forwardingMsgList.add(msg);
            }
        }
        // Both conditions are needed: a rejection can leave earlier messages in the list, and a
        // fully accepted selection can still yield an empty list.
        if (forwardingMsgList.size() > 0 && flg) {
            Intent intent = new Intent(fragment.getActivity(), ForwardActivity.class);
            intent.putParcelableArrayListExtra(ForwardConstants.EXTRA_MESSAGE_LIST, forwardingMsgList);
            intent.putExtra(ForwardConstants.EXTRA_SINGLE_TRANSMIT, false);
            // The result is delivered to the hosting activity under request code 0x35, not to this
            // action.
            fragment.getActivity().startActivityForResult(intent, 0x35);
        } else {
            if (!flg) {
                // Uses the Context from obtainDrawable. Both button callbacks do nothing, so the
                // dialog only informs the user.
                PromptDialog mDialog = PromptDialog.newInstance(context, context.getString(R.string.rce_not_support_forward));
                mDialog.setPromptButtonClickedListener(new PromptDialog.OnPromptButtonClickedListener() {
                    @Override
                    public void onPositiveButtonClicked() {

                    }

                    @Override
                    public void onNegativeButtonClicked() {

                    }
                });
                mDialog.disableCancel();
                mDialog.show();
            }
        }
    }

    private Message toForwardMessage(RichContentItem item, Message msg) {
        RichContentMessage content = RichContentMessage.obtain(item.getTitle(), item.getDigest(), item.getImageUrl(), item.getUrl());
        // Keeps the article's title, digest, image URL and link, and addresses the new message to
        // the source message's target and conversation type.
        return Message.obtain(msg.getTargetId(), msg.getConversationType(), content);
    }

    //判断消息是否可转发
    private boolean isForwardable(Message msg) {
        // Defaults to true, so a null message or null content counts as forwardable.
        boolean flg = true;
        if (msg != null) {
            MessageContent mc = msg.getContent();
            if (mc != null) {
                // Read before the type checks and applied after them, so a destructing message is
                // refused whichever branch ran.
                boolean msgIsDestruct = mc.isDestruct();
                //语音、视频、通话消息和群邀请不允许转发
                if (mc instanceof VoiceMessage || mc instanceof CallSTerminateMessage || msg.getObjectName().equals("RC:VSTMsg") || msg.getObjectName().equals("RC:MACEMsg") || msg.getObjectName().equals("Custom:GroupInvitation")) {
                    flg = false;
                    //发送失败不允许转发
                } else if (msg.getSentStatus() == Message.SentStatus.FAILED) {
                    flg = false;
                    //取消发送不允许转发
                } else if (msg.getSentStatus() == Message.SentStatus.CANCELED) {
                    flg = false;
                } else if (mc instanceof FileMessage) {
                    //文件没有地址时不允许转发
                    FileMessage fileMessage = (FileMessage) mc;
                    Uri uri=fileMessage.getFileUrl();
                    // A file message whose getFileUrl returns null cannot be forwarded; any
                    // non-null URI passes.
                    if (uri == null) {
                        flg = false;
                    }
                }
                if (msgIsDestruct) {
                    flg = false;
                }
            }
        }
        return flg;
    }
}
