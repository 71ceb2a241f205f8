/*
 * Holds settings for one conversation, identified by conversation type and target id:
 * do-not-disturb, pinned-to-top and a background image, filled by Gson from snake_case JSON keys.
 * toString prints every field for logging.
 */
package com.mivinia.shougangtong.lib.model;

import com.google.gson.annotations.SerializedName;

public class ConversationInfo {
    @SerializedName("conversation_type")
    private int conversationType;
    @SerializedName("target_id")
    private String targetId;
    /**
     * The JSON key not_disturb fills mute, which is read through isMute and written through
     * setMute.
     */
    @SerializedName("not_disturb")
    private boolean mute;
    @SerializedName("top")
    private boolean top;
    @SerializedName("background_url")
    private String background = "";

    public String getBackground() {
        return background;
    }

    public int getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public boolean isMute() {
        return mute;
    }

    public boolean isTop() {
        return top;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public void setConversationType(int conversationType) {
        this.conversationType = conversationType;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    @Override
    public String toString() {
        // Field order in the output differs from declaration order, with background printed before
        // top; string values are wrapped in single quotes and a null targetId prints as null.
        final StringBuffer sb = new StringBuffer("ConversationInfo{");
        sb.append("conversationType=").append(conversationType);
        sb.append(", targetId='").append(targetId).append('\'');
        sb.append(", mute=").append(mute);
        sb.append(", background='").append(background).append('\'');
        sb.append(", top=").append(top);
        sb.append('}');
        return sb.toString();
    }
}
