/*
 * Base RecyclerView holder for favorites rows. It keeps a context and gives subclasses helpers to
 * call from bind. resolveName chooses a display name from the item's source type. buildMessage
 * makes a Message with header fields but no content, and subclasses decode and attach content to
 * it. toConversationType maps each source type to the IM conversation type that buildMessage
 * stores.
 */
package com.mivinia.shougangtong.kit.ui.favorites.holder;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.mivinia.shougangtong.kit.ui.favorites.UIFavoritesInfo;
import com.mivinia.shougangtong.lib.FavoritesTask.FavoritesSourceType;
import com.mivinia.shougangtong.lib.GroupTask;
import com.mivinia.shougangtong.lib.PublicServiceManager;
import com.mivinia.shougangtong.lib.StaffManager;
import com.mivinia.shougangtong.lib.model.GroupInfo;
import com.mivinia.shougangtong.lib.model.PublicServiceInfo;
import com.mivinia.shougangtong.lib.model.StaffInfo;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

public abstract class FavoritesBaseHolder extends RecyclerView.ViewHolder {

    /**
     * Set once in the constructor; subclasses read it through getContext to decode content.
     */
    private Context context;

    public FavoritesBaseHolder(Context context,View itemView) {
        super(itemView);
        this.context = context;
    }

    public abstract void bind(UIFavoritesInfo info);

    /**
     * Private and moment sources look up the sender's staff record. Group and public service
     * sources load records by target id from the local database. A missing record or an unlisted
     * source type gives "".
     */
    protected String resolveName(UIFavoritesInfo info){
        FavoritesSourceType sourceType=FavoritesSourceType.setValue(info.getFavoritesInfo().getFavoritesContentInfo().getSourceType());
        String name="";
        // Source types with no case leave name as the empty string.
        switch (sourceType){
            case SOURCE_TYPE_PRIVATE:
            case SOURCE_TYPE_MOMENT:
                StaffInfo staffInfo= StaffManager.getInstance().getStaffInfo(info.getFavoritesInfo().getFavoritesContentInfo().getSenderId());
                name=staffInfo!=null?staffInfo.getName():"";
                break;
            case SOURCE_TYPE_GROUP:
                GroupInfo gInfo= GroupTask.getInstance().getGroupInfoFromDb(info.getFavoritesInfo().getFavoritesContentInfo().getTargetId());
                name=gInfo!=null?gInfo.getName():"";
                break;
            case SOURCE_TYPE_PUBLIC_SERVICE:
                PublicServiceInfo publicServiceInfo= PublicServiceManager.getInstance().loadInfoFromDb(info.getFavoritesInfo().getFavoritesContentInfo().getTargetId());
                name=publicServiceInfo!=null?publicServiceInfo.getName():"";
                break;
        }
        return name;
    }


    /**
     * Only uid, sender, target, conversation type and sent time are set. Callers must attach
     * content before the message can be rendered.
     */
    protected Message buildMessage(UIFavoritesInfo info){
        Message msg=new Message();
        msg.setUId(info.getFavoritesInfo().getUid());
        msg.setSenderUserId(info.getFavoritesInfo().getFavoritesContentInfo().getSenderId());
        msg.setTargetId(info.getFavoritesInfo().getFavoritesContentInfo().getTargetId());
        msg.setConversationType(toConversationType(FavoritesSourceType.setValue(info.getFavoritesInfo().getFavoritesContentInfo().getSourceType())));
        // Sent time uses the favorite's create date, while list rows show its update date.
        msg.setSentTime(info.getFavoritesInfo().getCreateDate());
        return msg;
    }


    /**
     * 从FavoritesSourceType获取ConversationType
     * @return 对应的ConversationType,未知类型时为null
     */
    public Conversation.ConversationType toConversationType(FavoritesSourceType type){
        // Any source type without a case below returns null, and buildMessage stores that null as
        // the conversation type.
        Conversation.ConversationType conversationType=null;
        switch (type){
            case SOURCE_TYPE_PRIVATE:
                conversationType= Conversation.ConversationType.PRIVATE;
                break;
            // Moment sources map to PRIVATE, the same as private chats.
            case SOURCE_TYPE_MOMENT:
                conversationType= Conversation.ConversationType.PRIVATE;
                break;
            case SOURCE_TYPE_GROUP:
                conversationType= Conversation.ConversationType.GROUP;
                break;
            case SOURCE_TYPE_PUBLIC_SERVICE:
                conversationType= Conversation.ConversationType.APP_PUBLIC_SERVICE;
                break;
        }
        return conversationType;
    }

    protected Context getContext() {
        return context;
    }
}
