// Stand-in for the IM SDK's public service profile (id, name, introduction, portrait, type, menu).
package io.rong.imlib.publicservice.model;

import android.net.Uri;

import io.rong.imlib.model.Conversation;

public class PublicServiceProfile {
    private String targetId;
    private String name;
    private String introduction;
    private Uri portraitUri;
    private Conversation.ConversationType publicServiceType;
    private PublicServiceMenu menu;
    private boolean isFollow;

    public String getTargetId() { return targetId; }
    public void setTargetId(String targetId) { this.targetId = targetId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getIntroduction() { return introduction; }
    public void setIntroduction(String introduction) { this.introduction = introduction; }
    public Uri getPortraitUri() { return portraitUri; }
    public void setPortraitUri(Uri portraitUri) { this.portraitUri = portraitUri; }
    public Conversation.ConversationType getConversationType() { return publicServiceType; }
    public void setPublicServiceType(Conversation.ConversationType type) { this.publicServiceType = type; }
    public PublicServiceMenu getMenu() { return menu; }
    public void setMenu(PublicServiceMenu menu) { this.menu = menu; }
    public boolean isFollow() { return isFollow; }
    public void setFollow(boolean follow) { this.isFollow = follow; }
}
