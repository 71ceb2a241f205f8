/*
 * Lets a user save the messages checked in a conversation's multi-select mode as favorites.
 * onClick sorts the checked messages with canFavorite, takes one of three prompt paths depending
 * on how many were rejected, and hands the accepted ones to collectMessages. collectMessages
 * enforces a count limit, turns each message into one or more FavoritesInfo entries and submits
 * them in one addFavorites call, reporting the outcome with a toast. The context field is only
 * assigned in obtainDrawable, so that method must run before onClick.
 */
package com.mivinia.shougangtong.kit.ui.favorites.actions;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import cn.rongcloud.widget.PromptDialog;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.favorites.FavoritesMessageUtils;
import com.mivinia.shougangtong.lib.FavoritesTask;
import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.config.FeatureConfigManager;
import com.mivinia.shougangtong.lib.model.FavoritesInfo;
import com.mivinia.shougangtong.lib.model.internal.InternalFavoritesListInfo;

import io.rong.imkit.actions.IClickActions;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.message.CustomLinkMessage;
import io.rong.imkit.message.CustomNewsLinkMessage;
import io.rong.imlib.MessageTag;
import io.rong.imlib.location.message.LocationMessage;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.publicservice.message.PublicServiceMultiRichContentMessage;
import io.rong.imlib.publicservice.message.PublicServiceRichContentMessage;
import io.rong.message.FileMessage;
import io.rong.message.ImageMessage;
import io.rong.message.RichContentItem;
import io.rong.message.RichContentMessage;
import io.rong.message.SightMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.ArrayList;
import java.util.List;

public class FavoritesClickAction implements IClickActions {
    /**
     * Upper bound on how many accepted messages one click may save; it counts messages, not the
     * FavoritesInfo entries built from them, so a multi-item public-service article still counts
     * once.
     */
    private static final int MAX_MESSAGES = 100;

    /**
     * Set by obtainDrawable and reused for dialogs, toasts and building favorites, including
     * inside the asynchronous result callback.
     */
    private Context context;
    /**
     * Kept from the latest onClick so the success callback can reset the multi-select state of
     * that fragment.
     */
    private ConversationFragment conversationFragment;

    @Override
    public String addTitle() {
        return "收藏";
    }

    @Override
    public Drawable obtainDrawable(Context context) {
        this.context = context;
        return context.getResources().getDrawable(R.drawable.rce_selector_multi_favorites);
    }

    @Override
    public void onClick(Fragment fragment) {
        // The cast means this action only works when attached to a ConversationFragment.
        conversationFragment = ((ConversationFragment) fragment);
        List<Message> originMessages = conversationFragment.getCheckedMessages();
        final List<Message> favoriteMessages = new ArrayList<>();
        final List<Message> forbidFavoriteMessages = new ArrayList<>();
        for (Message message : originMessages) {
            if (canFavorite(message)) {
                favoriteMessages.add(message);
            } else {
                forbidFavoriteMessages.add(message);
            }
        }
        // Mixed selection, e.g. 5 checked with 2 rejected: ask first, and on the positive button
        // save only the 3 accepted messages; the negative button saves nothing.
        if (forbidFavoriteMessages.size() > 0 && forbidFavoriteMessages.size() < originMessages.size()) {
            PromptDialog dialog = PromptDialog.newInstance(context, "", context.getString(R.string.rce_favorites_forbid_hint), context.getString(R.string.rce_favorites_ignore_forbid_hint));
            dialog.setPromptButtonClickedListener(new PromptDialog.OnPromptButtonClickedListener() {
                @Override
                public void onPositiveButtonClicked() {
                    collectMessages(favoriteMessages);
                }

                @Override
                public void onNegativeButtonClicked() {
                }
            });
            dialog.show();
        } else if (forbidFavoriteMessages.size() > 0 && forbidFavoriteMessages.size() == originMessages.size()) {
            PromptDialog promptDialog = PromptDialog.newInstance(context,context.getString(R.string.rce_favorites_forbid_hint));
            promptDialog.setPromptButtonClickedListener(new PromptDialog.OnPromptButtonClickedListener() {
                @Override
                public void onPositiveButtonClicked() {

                }

                @Override
                public void onNegativeButtonClicked() {

                }
            });
            promptDialog.disableCancel();
            promptDialog.show();
        } else {
            // No message was rejected, so the accepted list equals the checked list and is saved
            // without a prompt.
            collectMessages(favoriteMessages);
        }
    }

    private void collectMessages(List<Message> favoriteMessages) {
        // With 101 accepted messages this shows the over-limit notice and returns before anything
        // is sent, so nothing is saved; exactly 100 passes.
        if (favoriteMessages.size() > MAX_MESSAGES) {
            PromptDialog promptDialog = PromptDialog.newInstance(context, context.getString(R.string.rce_favorites_beyond_hint));
            promptDialog.setPromptButtonClickedListener(new PromptDialog.OnPromptButtonClickedListener() {
                @Override
                public void onPositiveButtonClicked() {

                }

                @Override
                public void onNegativeButtonClicked() {

                }
            });
            promptDialog.disableCancel();
            promptDialog.show();
            return;
        }
        List<FavoritesInfo> infos = new ArrayList<>();
        for (Message msg : favoriteMessages) {
            // A single public-service article is rebuilt as a plain RichContentMessage inside a
            // new Message, copying sender, target and conversation type from the source message.
            if (msg.getContent() instanceof PublicServiceRichContentMessage) {
                RichContentItem mRichContentMessage = ((PublicServiceRichContentMessage) msg.getContent()).getMessage();
                RichContentMessage content = RichContentMessage.obtain(mRichContentMessage.getTitle(), mRichContentMessage.getDigest(), mRichContentMessage.getImageUrl(), mRichContentMessage.getUrl());
                Message message = Message.obtain(msg.getTargetId(), msg.getConversationType(), content);
                // The suffix keeps the derived message's UId distinct from the source, e.g. "abc"
                // becomes "abc0".
                message.setUId(msg.getUId() + "0");
                // The object name comes from the MessageTag annotation on RichContentMessage so it
                // matches the new content type.
                MessageTag tag = RichContentMessage.class.getAnnotation(MessageTag.class);
                message.setObjectName(tag.value());
                message.setSenderUserId(msg.getSenderUserId());
                message.setTargetId(msg.getTargetId());
                message.setConversationType(msg.getConversationType());
                FavoritesInfo info = FavoritesMessageUtils.buildConversationFavorites(context, message);
                infos.add(info);
            } else if (msg.getContent() instanceof PublicServiceMultiRichContentMessage) {
                // Each item of a multi-item article becomes its own favorite, so one message can
                // add several entries to infos.
                ArrayList<RichContentItem> contentItems = ((PublicServiceMultiRichContentMessage) msg.getContent()).getMessages();
                for (int i = 0; i < contentItems.size(); i++) {
                    RichContentItem item = contentItems.get(i);
                    RichContentMessage richContentMessage = RichContentMessage.obtain(item.getTitle(), item.getDigest(), item.getImageUrl(), item.getUrl());
                    Message message = Message.obtain(msg.getTargetId(), msg.getConversationType(), richContentMessage);
                    // Appends the item index, e.g. UId "abc" with three items gives "abc0", "abc1"
                    // and "abc2".
                    message.setUId(msg.getUId() + i);
                    MessageTag tag = RichContentMessage.class.getAnnotation(MessageTag.class);
                    message.setObjectName(tag.value());
                    message.setSenderUserId(msg.getSenderUserId());
                    message.setTargetId(msg.getTargetId());
                    message.setConversationType(msg.getConversationType());
                    FavoritesInfo info = FavoritesMessageUtils.buildConversationFavorites(context, message);
                    infos.add(info);
                }
            } else
                infos.add(FavoritesMessageUtils.buildConversationFavorites(context, msg));
        }
        // All entries go out in a single request; the callbacks run on the UI thread.
        FavoritesTask.getInstance().addFavorites(infos, new SimpleResultCallback<InternalFavoritesListInfo>() {
            @Override
            public void onSuccessOnUiThread(InternalFavoritesListInfo internalFavoritesListInfo) {
                // The fragment or its activity may be gone by the time the result arrives; then
                // neither the state reset nor the success toast happens.
                if (conversationFragment == null || conversationFragment.getActivity() == null || conversationFragment.getActivity().isFinishing()) {
                    return;
                }
                conversationFragment.resetMoreActionState();
                Toast.makeText(context, context.getString(R.string.rce_favorites_message_success), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailOnUiThread(RceErrorCode code) {
                // Failure shows a toast only; the multi-select state is left as it was.
                Toast.makeText(context, context.getString(R.string.rce_favorites_message_failure), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Accepts a message only if its send status is not FAILED, its content is one of the listed
     * types, isDestruct is false, and, for a file message, a file URL is set.
     */
    private boolean canFavorite(Message message) {
        boolean status = message.getSentStatus() != Message.SentStatus.FAILED;
        boolean isFileTransfer = message.getTargetId().equals(FeatureConfigManager.getInstance().getFileTransferRobotId());
        MessageContent content = message.getContent();
        boolean isSupportType = content instanceof TextMessage
                || content instanceof VoiceMessage
                || content instanceof LocationMessage
                || content instanceof ImageMessage
                || content instanceof FileMessage
                || content instanceof SightMessage
                || content instanceof RichContentMessage
                || content instanceof PublicServiceRichContentMessage
                || content instanceof PublicServiceMultiRichContentMessage
                || content instanceof CustomLinkMessage
                || content instanceof CustomNewsLinkMessage;
        boolean isDestruct = content.isDestruct();


        boolean result = status && isSupportType && !isDestruct;

        // A file message without a URL is rejected even when every other check passes.
        if (content instanceof FileMessage && ((FileMessage) content).getFileUrl() == null) {
            result = false;
        }
        return result;
    }

}
