// Stand-in for the IM SDK's contact card module: registers ContactMessage and adds a contact card plugin (名片) to
// private and group conversations. The plugin asks the app to pick a contact (select listener); the picked
// UserInfo (extra "contact") is looked up through the info provider and sent as a ContactMessage.
package io.rong.contactcard;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import io.rong.contactcard.message.ContactMessage;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongExtension;
import io.rong.imkit.emoticon.IEmoticonTab;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

public class ContactCardExtensionModule implements IExtensionModule {
    static final int REQUEST_CONTACT = 55;
    private static IContactCardInfoProvider infoProvider;
    private static IContactCardClickListener clickListener;
    private final IContactCardSelectListener selectListener;

    public ContactCardExtensionModule(IContactCardSelectListener selectListener, IContactCardInfoProvider provider,
                                      IContactCardClickListener clickListener) {
        this.selectListener = selectListener;
        infoProvider = provider;
        ContactCardExtensionModule.clickListener = clickListener;
    }

    public static IContactCardInfoProvider getContactCardInfoProvider() {
        return infoProvider;
    }

    public static IContactCardClickListener getContactCardClickListener() {
        return clickListener;
    }

    @Override
    public void onInit(String appKey) {
        RongIMClient.registerMessageType(ContactMessage.class);
        io.rong.imkit.RongIM.registerMessageTemplate(new ContactMessageItemProvider());
    }

    @Override
    public void onConnect(String token) {
    }

    @Override
    public void onAttachedToExtension(RongExtension extension) {
    }

    @Override
    public void onDetachedFromExtension() {
    }

    @Override
    public void onReceivedMessage(Message message) {
    }

    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
        List<IPluginModule> l = new ArrayList<>();
        if (conversationType == Conversation.ConversationType.PRIVATE || conversationType == Conversation.ConversationType.GROUP) {
            l.add(new ContactCardPlugin());
        }
        return l;
    }

    @Override
    public List<IEmoticonTab> getEmoticonTabs() {
        return null;
    }

    @Override
    public void onDisconnect() {
    }

    private class ContactCardPlugin implements IPluginModule {
        private Conversation.ConversationType conversationType;
        private String targetId;

        @Override
        public Drawable obtainDrawable(Context context) {
            return context.getResources().getDrawable(android.R.drawable.ic_menu_myplaces, context.getTheme());
        }

        @Override
        public String obtainTitle(Context context) {
            return context.getString(io.rong.imkit.R.string.rc_plugin_contact_card);
        }

        @Override
        public void onClick(Fragment currentFragment, RongExtension extension) {
            conversationType = extension.getConversationType();
            targetId = extension.getTargetId();
            if (selectListener != null) selectListener.onContactPluginClick(REQUEST_CONTACT, currentFragment, extension, this);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (data == null || conversationType == null) return;
            UserInfo picked = data.getParcelableExtra("contact");
            if (picked == null) return;
            if (infoProvider == null) {
                send(picked);
                return;
            }
            infoProvider.getContactAppointedInfoProvider(picked.getUserId(), picked.getName(),
                    picked.getPortraitUri() == null ? null : picked.getPortraitUri().toString(), list -> {
                        if (list != null && !list.isEmpty()) send(list.get(0));
                    });
        }

        private void send(UserInfo u) {
            String me = RongIMClient.getInstance().getCurrentUserId();
            ContactMessage m = ContactMessage.obtain(u.getUserId(), u.getName(),
                    u.getPortraitUri() == null ? "" : u.getPortraitUri().toString(), me, null, null);
            // Through the kit, so the open chat shows the card at once.
            io.rong.imkit.RongIM.getInstance().sendMessage(Message.obtain(targetId, conversationType, m), null, null,
                    (IRongCallback.ISendMessageCallback) null);
        }
    }
}
