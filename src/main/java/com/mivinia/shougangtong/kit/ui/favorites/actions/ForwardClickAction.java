/*
 * Forwards the favorites selected in a favorites list to other conversations. onClick filters the
 * selected entries' messages through canForward, warns when some or all were rejected, and
 * forwardMessages opens ForwardActivity with the accepted messages.
 */
package com.mivinia.shougangtong.kit.ui.favorites.actions;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import cn.rongcloud.widget.PromptDialog;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.favorites.UIFavoritesInfo;
import com.mivinia.shougangtong.kit.ui.favorites.list.FavoritesListFragment;
import com.mivinia.shougangtong.kit.ui.favorites.widget.ConfirmDialog;
import com.mivinia.shougangtong.kit.ui.forward.ForwardActivity;
import com.mivinia.shougangtong.kit.ui.forward.ForwardConstants;

import io.rong.imkit.actions.IClickActions;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.VoiceMessage;

import java.util.ArrayList;
import java.util.List;

public class ForwardClickAction implements IClickActions {

    @Override
    public String addTitle() {
        return "分享";
    }

    @Override
    public Drawable obtainDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.rce_selector_multi_forward);
    }

    @Override
    public void onClick(final Fragment fragment) {
        // The cast ties this action to FavoritesListFragment; getFavorites supplies the entries to
        // forward.
        FavoritesListFragment favoritesListFragment = (FavoritesListFragment) fragment;
        List<UIFavoritesInfo> list = favoritesListFragment.getFavorites();
        final List<Message> messages = new ArrayList<>();
        // Despite its name, this flag is set for any message canForward rejects, including failed
        // or canceled ones, not only voice.
        boolean isVoice = false;
        for (UIFavoritesInfo info : list) {
            if (canForward(info.getMessage()))
                messages.add(info.getMessage());
            else
                isVoice = true;
        }
        if (messages.size() > 0) {
            // Mixed selection: confirm first; the positive button forwards only the accepted
            // messages, the negative button does nothing.
            if (isVoice) {
                ConfirmDialog dialog = ConfirmDialog.newInstance(fragment.getContext(), fragment.getString(R.string.favorite_list_vc_forward_alert_message));
                dialog.setConfirmCallback(new ConfirmDialog.ConfirmCallback() {
                    @Override
                    public void onPositiveButtonClicked() {
                        forwardMessages(fragment, messages);
                    }

                    @Override
                    public void onNegativeButtonClicked() {

                    }
                });
                dialog.show();
            } else {
                forwardMessages(fragment, messages);
            }
        } else {
            // Nothing can be forwarded, so a notice is shown if something was rejected; an empty
            // selection reaches here with no dialog at all.
            if (isVoice) {
                PromptDialog dialog = PromptDialog.newInstance(fragment.getContext(), fragment.getString(R.string.rce_favorites_voice_forbid_hint));
                dialog.disableCancel();
                dialog.show();
            }

        }
    }

    private void forwardMessages(Fragment fragment, List<Message> messages) {
        Intent intent = new Intent(fragment.getActivity(), ForwardActivity.class);
        // The cast holds because onClick always builds this list as an ArrayList.
        intent.putParcelableArrayListExtra(ForwardConstants.EXTRA_MESSAGE_LIST, (ArrayList<? extends Parcelable>) messages);
        // False marks a multi-message forward, unlike the single-message path used by the
        // favorites web view screen.
        intent.putExtra(ForwardConstants.EXTRA_SINGLE_TRANSMIT, false);
        // Started from the fragment so the result is delivered to the fragment's onActivityResult.
        fragment.startActivityForResult(intent, 53);
    }

    /**
     * Rejects voice messages and messages whose send status is FAILED or CANCELED; a null message
     * or null content is accepted.
     */
    private boolean canForward(Message message) {
        boolean result = true;
        if (message != null) {
            MessageContent content = message.getContent();
            if (content != null) {
                boolean isVoice = content instanceof VoiceMessage;

                boolean isFailed = message.getSentStatus() == Message.SentStatus.FAILED;
                boolean isCancel = message.getSentStatus() == Message.SentStatus.CANCELED;
                if (isVoice || isFailed || isCancel) {
                    result = false;
                }
            }
        }
        return result;
    }
}
