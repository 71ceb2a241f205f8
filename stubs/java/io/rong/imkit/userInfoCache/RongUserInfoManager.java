// Stand-in for the IM UI kit's RongUserInfoManager: caches user, group, group-member and public service
// info; a miss asks the provider the app registered, and a refresh updates the cache and tells the kit's
// event bus so shown lists redraw.
package io.rong.imkit.userInfoCache;

import java.util.concurrent.ConcurrentHashMap;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.GroupUserInfo;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;
import io.rong.imlib.publicservice.model.PublicServiceProfile;

public class RongUserInfoManager {
    private static final RongUserInfoManager INSTANCE = new RongUserInfoManager();

    private final ConcurrentHashMap<String, UserInfo> users = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, Group> groups = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, GroupUserInfo> groupUsers = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, PublicServiceProfile> publicServices = new ConcurrentHashMap<>();
    private RongIM.UserInfoProvider userInfoProvider;
    private RongIM.GroupInfoProvider groupInfoProvider;
    private RongIM.GroupUserInfoProvider groupUserInfoProvider;
    private RongIM.PublicServiceProfileProvider publicServiceProfileProvider;
    private boolean cacheUsers = true, cacheGroups = true, cacheGroupUsers = true;

    public static RongUserInfoManager getInstance() { return INSTANCE; }

    public void setUserInfoProvider(RongIM.UserInfoProvider provider, boolean cache) { userInfoProvider = provider; cacheUsers = cache; }
    public void setGroupInfoProvider(RongIM.GroupInfoProvider provider, boolean cache) { groupInfoProvider = provider; cacheGroups = cache; }
    public void setGroupUserInfoProvider(RongIM.GroupUserInfoProvider provider, boolean cache) { groupUserInfoProvider = provider; cacheGroupUsers = cache; }
    public void setPublicServiceProfileProvider(RongIM.PublicServiceProfileProvider provider) { publicServiceProfileProvider = provider; }

    public UserInfo getUserInfo(String userId) {
        if (userId == null) return null;
        UserInfo info = cacheUsers ? users.get(userId) : null;
        if (info == null && userInfoProvider != null) {
            info = userInfoProvider.getUserInfo(userId);
            if (info != null && cacheUsers) users.put(userId, info);
        }
        return info;
    }

    public Group getGroupInfo(String groupId) {
        if (groupId == null) return null;
        Group group = cacheGroups ? groups.get(groupId) : null;
        if (group == null && groupInfoProvider != null) {
            group = groupInfoProvider.getGroupInfo(groupId);
            if (group != null && cacheGroups) groups.put(groupId, group);
        }
        return group;
    }

    public GroupUserInfo getGroupUserInfo(String groupId, String userId) {
        if (groupId == null || userId == null) return null;
        GroupUserInfo info = getGroupUserInfoFromCache(groupId, userId);
        if (info == null && groupUserInfoProvider != null) {
            info = groupUserInfoProvider.getGroupUserInfo(groupId, userId);
            if (info != null && cacheGroupUsers) groupUsers.put(groupId + "/" + userId, info);
        }
        return info;
    }

    public GroupUserInfo getGroupUserInfoFromCache(String groupId, String userId) {
        return groupUsers.get(groupId + "/" + userId);
    }

    /** key: target id followed by the conversation type's name (ConversationKey). */
    public PublicServiceProfile getPublicServiceProfileFromCache(String key) {
        PublicServiceProfile profile = publicServices.get(key);
        if (profile == null && publicServiceProfileProvider != null) {
            for (Conversation.PublicServiceType type : Conversation.PublicServiceType.values()) {
                String typeName = type.name().toLowerCase(java.util.Locale.US);
                if (key.endsWith(typeName)) {
                    profile = publicServiceProfileProvider.getPublicServiceProfile(type, key.substring(0, key.length() - typeName.length()));
                    if (profile != null) publicServices.put(key, profile);
                    break;
                }
            }
        }
        return profile;
    }

    public void setUserInfo(UserInfo info) {
        if (info == null || info.getUserId() == null) return;
        users.put(info.getUserId(), info);
        EventBus.getDefault().post(info);
    }

    public void setGroupInfo(Group group) {
        if (group == null || group.getId() == null) return;
        groups.put(group.getId(), group);
        EventBus.getDefault().post(group);
    }

    public void setGroupUserInfo(GroupUserInfo info) {
        if (info == null) return;
        groupUsers.put(info.getGroupId() + "/" + info.getUserId(), info);
        EventBus.getDefault().post(info);
    }

    public void setPublicServiceProfile(PublicServiceProfile profile) {
        if (profile == null) return;
        String id = profile.getTargetId();
        Conversation.ConversationType type = profile.getConversationType();
        if (id == null) return;
        publicServices.put(id + (type != null ? type : Conversation.ConversationType.APP_PUBLIC_SERVICE).getName(), profile);
        EventBus.getDefault().post(profile);
    }

    public void clear() {
        users.clear();
        groups.clear();
        groupUsers.clear();
        publicServices.clear();
    }
}
