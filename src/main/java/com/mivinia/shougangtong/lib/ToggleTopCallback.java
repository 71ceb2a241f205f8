/*
 * Called when ConversationInfoManager reports success. It schedules the SDK top change for the
 * same conversation through ImManager's 600 ms timer, using the negation of the listener's
 * captured top flag.
 */
package com.mivinia.shougangtong.lib;

class ToggleTopCallback extends BooleanCallback {

    final ConversationOptionsListener optionsListener;

    ToggleTopCallback(ConversationOptionsListener optionsListener) {
        this.optionsListener = optionsListener;
    }

    @Override
    public void onTrueOnUiThread() {
        optionsListener.behaviorListener.imManager.scheduleConversationTop(optionsListener.conversation.getConversationType(),
                optionsListener.conversation.getConversationTargetId(), !optionsListener.top);
    }
}
