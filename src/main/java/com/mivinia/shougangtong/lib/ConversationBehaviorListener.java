/*
 * Adapts the IM kit's conversation-list callbacks to the app. Clicks on a conversation or on its
 * portrait go to ImManager's optional ConversationClickListener, and the method returns false when
 * no listener is set, so the kit's default action runs. A long click opens an options dialog with
 * a top or untop entry. Every conversation except one specific public-service target also gets a
 * remove entry. The chosen index is handled by a ConversationOptionsListener, which is built from
 * the conversation's state at the moment of the click.
 */
package com.mivinia.shougangtong.lib;

import android.content.Context;
import android.view.View;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.utilities.OptionsPopupDialog;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

class ConversationBehaviorListener implements RongIM.ConversationListBehaviorListener {
    final ImManager imManager;

    ConversationBehaviorListener(ImManager imManager) {
        this.imManager = imManager;
    }

    @Override
    public boolean onConversationClick(Context context, View view, UIConversation uiConversation) {
        if(imManager.conversationClickListener != null) {
            return imManager.conversationClickListener.onConversationClick(context, view, uiConversation);
        } else {
            return false;
        }
    }

    @Override
    public boolean onConversationPortraitClick(Context context, Conversation.ConversationType conversationType, String s) {
        if(imManager.conversationClickListener != null) {
            return imManager.conversationClickListener.onConversationPortraitClick(context, conversationType, s);
        } else {
            return false;
        }
    }

    @Override
    public boolean onConversationPortraitLongClick(Context context, Conversation.ConversationType conversationType, String s) {
        // Portrait long clicks are never intercepted, so the kit's default handling always runs.
        return false;
    }

    @Override
    public boolean onConversationLongClick(Context context, View view, UIConversation uiConversation) {
        // Both flags are read now and passed to the options listener, so the picked option acts on
        // the state shown when the dialog opened.
        boolean isTop = uiConversation.isTop();
        boolean origin = uiConversation.getConversationGatherState();



        List<String> optionLists = new ArrayList<>();
        // The order of the entries fixes the index the listener receives: 0 is always the top
        // toggle and 1 is remove. For this single public-service target only index 0 exists, so
        // the dialog cannot remove it.
        if (uiConversation.getConversationType() == Conversation.ConversationType.APP_PUBLIC_SERVICE
                && "gwCO6FQPRkovtkV4Mkb4Js".equals(uiConversation.getConversationTargetId())) {
            if (isTop) {
                optionLists.add(context.getString(io.rong.imkit.R.string.rc_conversation_list_dialog_cancel_top));
            } else {
                optionLists.add(context.getString(io.rong.imkit.R.string.rc_conversation_list_dialog_set_top));
            }
        } else {
            if (isTop) {
                optionLists.add(context.getString(io.rong.imkit.R.string.rc_conversation_list_dialog_cancel_top));
            } else {
                optionLists.add(context.getString(io.rong.imkit.R.string.rc_conversation_list_dialog_set_top));
            }
            optionLists.add(context.getString(io.rong.imkit.R.string.rc_conversation_list_dialog_remove));
        }
        String[] options = new String[optionLists.size()];

        OptionsPopupDialog.newInstance(context, optionLists.toArray(options)).setOptionsPopupDialogListener(new ConversationOptionsListener(this, uiConversation, origin, isTop)).show();

        // Returning true consumes the long click, so the kit shows no menu of its own.
        return true;
    }

}
