/*
 * Carries out the option picked in the long-click dialog for one conversation. For index 0, an
 * encrypted conversation is removed. If the conversation is a gathered entry, every conversation
 * of its type is fetched and then removed through RemoveConversationsCallback. Otherwise its top
 * state is flipped. Index 1 removes the conversation. When the conversation-status feature is on,
 * the flip goes through ConversationInfoManager; otherwise it goes through ImManager's delayed
 * SetTopTimer.
 */
package com.mivinia.shougangtong.lib;

import com.mivinia.shougangtong.lib.config.FeatureConfigManager;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.utilities.OptionsPopupDialog;
import io.rong.imlib.model.Conversation;

class ConversationOptionsListener implements OptionsPopupDialog.OnOptionsItemClickedListener {

    final ConversationBehaviorListener behaviorListener;
    final UIConversation conversation;
    final boolean conversationGatherState;
    final boolean top;

    ConversationOptionsListener(ConversationBehaviorListener behaviorListener,
                                UIConversation uiConversation, boolean conversationGatherState,
                                boolean top) {
        this.behaviorListener = behaviorListener;
        conversation = uiConversation;
        this.conversationGatherState = conversationGatherState;
        this.top = top;
    }

    /**
     * which is the dialog index; any value other than 0 or 1 does nothing.
     */
    @Override
    public void onOptionsItemClicked(int which) {
        switch (which) {
            case 0:
                if(conversation.getConversationType().equals(Conversation.ConversationType.ENCRYPTED)) {
                    RongIM.getInstance().removeConversation(conversation.getConversationType(),
                            conversation.getConversationTargetId(), null);
                }else if (conversationGatherState) {
                    RongIM.getInstance().getConversationList(new RemoveConversationsCallback(this), conversation.getConversationType());
                } else {
                    // With the feature on, a true result from ConversationInfoManager makes
                    // ToggleTopCallback also schedule a timed top change through ImManager.
                    if(FeatureConfigManager.getInstance().getConversationSetting().isConversationStatus()) {
                        ConversationInfoManager.getInstance().setConversationTop(conversation.getConversationType(),
                                conversation.getConversationTargetId(), !top, new ToggleTopCallback(this));
                    }else {
                        // !top is the requested new state; for example, a conversation shown on
                        // top (top true) is asked to leave the top.
                        behaviorListener.imManager.scheduleConversationTop(conversation.getConversationType(),
                                conversation.getConversationTargetId(), !top);
                    }
                }
                break;
            case 1:
                RongIM.getInstance().removeConversation(conversation.getConversationType(),
                        conversation.getConversationTargetId(), null);
                break;
        }
    }
}
