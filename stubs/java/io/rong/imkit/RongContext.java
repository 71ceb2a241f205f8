// Stand-in for the IM UI kit's RongContext: the kit's shared state - the event bus, the registered
// message providers (by ProviderTag.messageContent) and conversation providers (by ConversationProviderTag),
// the click/behaviour listeners and the read-receipt conversation types.
package io.rong.imkit;

import android.content.Context;
import android.content.ContextWrapper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import io.rong.eventbus.EventBus;
import io.rong.imkit.model.ConversationProviderTag;
import io.rong.imkit.model.GroupUserInfo;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.publicservice.model.PublicServiceProfile;

public class RongContext extends ContextWrapper {
    private static RongContext instance;
    private static Object imageDownloader;

    private final Map<Class<? extends MessageContent>, IContainerItemProvider.MessageProvider> messageTemplates = new HashMap<>();
    private final Map<Class<? extends MessageContent>, ProviderTag> providerTags = new HashMap<>();
    private final Map<String, IContainerItemProvider.ConversationProvider> conversationTemplates = new HashMap<>();
    private final Set<Conversation.ConversationType> readReceiptTypes = new HashSet<>();
    private RongIM.ConversationBehaviorListener conversationBehaviorListener;
    private RongIM.ConversationClickListener conversationClickListener;
    private RongIM.UserInfoProvider userInfoProvider;
    private IPublicServiceMenuClickListener publicServiceMenuClickListener;
    private IContainerItemProvider.MessageProvider evaluateProvider;
    boolean newComingMessageIcon;
    boolean unreadMessageIcon;

    private RongContext(Context base) { super(base); }

    static synchronized void init(Context context) {
        if (instance == null) instance = new RongContext(context);
    }

    public static RongContext getInstance() { return instance; }

    /** Kept for the kit's image loading; the downloader is the app's (auth headers etc.). */
    public static void setImageLoaderDownloader(Object downloader) { imageDownloader = downloader; }

    public static Object getImageLoaderDownloader() { return imageDownloader; }

    public EventBus getEventBus() { return EventBus.getDefault(); }

    void registerMessageTemplate(IContainerItemProvider.MessageProvider provider) {
        ProviderTag tag = provider.getClass().getAnnotation(ProviderTag.class);
        if (tag == null) throw new IllegalArgumentException("ProviderTag missing on " + provider.getClass().getName());
        messageTemplates.put(tag.messageContent(), provider);
        providerTags.put(tag.messageContent(), tag);
    }

    void registerConversationTemplate(IContainerItemProvider.ConversationProvider provider) {
        ConversationProviderTag tag = provider.getClass().getAnnotation(ConversationProviderTag.class);
        if (tag == null) throw new IllegalArgumentException("ConversationProviderTag missing on " + provider.getClass().getName());
        conversationTemplates.put(tag.conversationType(), provider);
    }

    public IContainerItemProvider.MessageProvider getMessageTemplate(Class<? extends MessageContent> type) {
        return messageTemplates.get(type);
    }

    public ProviderTag getMessageProviderTag(Class<? extends MessageContent> type) { return providerTags.get(type); }

    public IContainerItemProvider.ConversationProvider getConversationTemplate(String conversationType) {
        return conversationTemplates.get(conversationType);
    }

    /** The provider of customer-service evaluation rows; none is registered by this app. */
    public IContainerItemProvider.MessageProvider getEvaluateProvider() { return evaluateProvider; }

    void setConversationBehaviorListener(RongIM.ConversationBehaviorListener l) { conversationBehaviorListener = l; }

    public RongIM.ConversationBehaviorListener getConversationBehaviorListener() { return conversationBehaviorListener; }

    void setConversationClickListener(RongIM.ConversationClickListener l) { conversationClickListener = l; }

    public RongIM.ConversationClickListener getConversationClickListener() { return conversationClickListener; }

    void setUserInfoProvider(RongIM.UserInfoProvider p) { userInfoProvider = p; }

    public RongIM.UserInfoProvider getUserInfoProvider() { return userInfoProvider; }

    public void setPublicServiceMenuClickListener(IPublicServiceMenuClickListener l) { publicServiceMenuClickListener = l; }

    public IPublicServiceMenuClickListener getPublicServiceMenuClickListener() { return publicServiceMenuClickListener; }

    void setReadReceiptConversationTypeList(Conversation.ConversationType... types) {
        readReceiptTypes.clear();
        if (types != null) readReceiptTypes.addAll(Arrays.asList(types));
    }

    public boolean isReadReceiptConversationType(Conversation.ConversationType type) { return readReceiptTypes.contains(type); }

    public GroupUserInfo getGroupUserInfoFromCache(String groupId, String userId) {
        return RongUserInfoManager.getInstance().getGroupUserInfoFromCache(groupId, userId);
    }

    public PublicServiceProfile getPublicServiceInfoFromCache(String key) {
        return RongUserInfoManager.getInstance().getPublicServiceProfileFromCache(key);
    }
}
