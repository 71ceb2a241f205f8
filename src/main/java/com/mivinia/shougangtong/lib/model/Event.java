/*
 * Groups many small notification payloads as static nested classes of one outer class, so each
 * kind of notification is told apart by its class and carries only the values it needs. None of
 * the nested classes calls another or shares state with another. Each is built by its constructor
 * and then read through getters or public fields. Some are fixed after construction, others expose
 * setters or public mutable fields, and several have no fields at all, so their type alone is the
 * message.
 */
package com.mivinia.shougangtong.lib.model;

import com.mivinia.shougangtong.lib.model.internal.WordAllItem;

import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.List;

/**
 * Serves only as a namespace: it has no fields or methods of its own, and every nested class is
 * static, so each can be created without an Event instance.
 */
public class Event {

    /**
     * Carries one flag in a public field; receivers read show directly, and any holder can change
     * it after construction.
     */
    public static class showFloatBtnEvent {
        public boolean show;

        public showFloatBtnEvent(boolean show) {
            this.show = show;
        }
    }

    /**
     * Fixed once built: the three values are set only by the constructor and exposed only through
     * getters, so a different value needs a new instance.
     */
    public static class SupportSingleForwardEvent {
        private boolean supportSingleForward;//true 支持单个消息转发
        private String conversationTargetId;
        private Conversation.ConversationType conversationType;

        public SupportSingleForwardEvent(boolean supportSingleForward, String conversationTargetId, Conversation.ConversationType conversationType) {
            this.supportSingleForward = supportSingleForward;
            this.conversationTargetId = conversationTargetId;
            this.conversationType = conversationType;
        }

        public String getConversationTargetId() {
            return conversationTargetId;
        }

        public Conversation.ConversationType getConversationType() {
            return conversationType;
        }

        public boolean isSupportSingleForward() {
            return supportSingleForward;
        }
    }

    /**
     * Has no constructor taking the code, so errorCode stays 0 until setErrorCode is called; a
     * sender that skips the setter delivers 0.
     */
    public static class ResolveHWPushEvent {
        private long errorCode;

        public long getErrorCode() {
            return errorCode;
        }

        public void setErrorCode(long errorCode) {
            this.errorCode = errorCode;
        }
    }

    /**
     * All three fields are private with no setters, so the group, member and nickname are fixed
     * for the life of the event.
     */
    public static class GroupMemberInfoUpdateEvent {
        private String groupId, userId, nickname;

        public GroupMemberInfoUpdateEvent(String groupId, String userId, String nickname) {
            this.groupId = groupId;
            this.userId = userId;
            this.nickname = nickname;
        }

        public String getGroupId() {
            return groupId;
        }

        public String getNickname() {
            return nickname;
        }

        public String getUserId() {
            return userId;
        }
    }

    public static class GroupUpdateNameEvent {
        /**
         * These fields are package-private, so classes in this package can read or change them
         * directly, bypassing the getters.
         */
        String targetId;
        String name;

        /**
         * Takes name first and targetId second, the reverse of the field order and of toString, so
         * swapping the two String arguments still compiles.
         */
        public GroupUpdateNameEvent(String name, String targetId) {
            this.name = name;
            this.targetId = targetId;
        }

        public String getName() {
            return name;
        }

        public String getTargetId() {
            return targetId;
        }

        @Override
        public String toString() {
            // StringBuffer appends the parts with no separator between the two fields: targetId
            // "g1" and name "Ops" give GroupUpdateNameEvent{targetId='g1'name='Ops'}. A null field
            // appears as the word null.
            return new StringBuffer("GroupUpdateNameEvent{")
                    .append("targetId='").append(targetId).append('\'').append("name='")
                    .append(name).append('\'').append('}').toString();
        }
    }

    /**
     * skinId is a public mutable field with no getter.
     */
    public static class SkinUseEvent {
        public String skinId;

        public SkinUseEvent(String skinId) {
            this.skinId = skinId;
        }
    }

    /**
     * Has no fields; the class alone carries the notification, as with the other field-less events
     * below.
     */
    public static class TokenGoOut {

        public TokenGoOut() {
        }
    }

    public static class ClearMomentUpdateEvent {

        public ClearMomentUpdateEvent() {
        }
    }

    /**
     * Holds a single creator id, which setCreatorId can replace after the event is built.
     */
    public static class MomentUpdateEvent {
        private String creatorId;

        public MomentUpdateEvent(String creatorId) {
            this.creatorId = creatorId;
        }

        public String getCreatorId() {
            return creatorId;
        }

        public void setCreatorId(String creatorId) {
            this.creatorId = creatorId;
        }

    }

    /**
     * Pairs a StaffInfo with an int position; the position is stored as given with no range check.
     */
    public static class StaffInfoUpdateEvent {
        private StaffInfo staffInfo;
        private int position;

        public StaffInfoUpdateEvent(StaffInfo staffInfo, int position) {
            this.staffInfo = staffInfo;
            this.position = position;
        }

        public int getPosition() {
            return position;
        }

        public StaffInfo getStaffInfo() {
            return staffInfo;
        }

    }

    /**
     * Stores the FriendInfo reference, not a copy, so later changes to that object show through
     * getFriendInfo.
     */
    public static class FriendInfoEvent {
        private FriendInfo friendInfo;

        public FriendInfoEvent(FriendInfo friendInfo) {
            this.friendInfo = friendInfo;
        }

        public FriendInfo getFriendInfo() {
            return friendInfo;
        }
    }

    /**
     * Both values can be overwritten through setters, so one instance can be reused with a new
     * count or creator.
     */
    public static class UnReadMsgCountChangedEvent {
        private String creatorId;
        private int count;

        public UnReadMsgCountChangedEvent(String creatorId, int count) {
            this.creatorId = creatorId;
            this.count = count;
        }

        public int getCount() {
            return count;
        }

        public String getCreatorId() {
            return creatorId;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setCreatorId(String creatorId) {
            this.creatorId = creatorId;
        }
    }

    public static class FriendAcceptRequestEvent {
        private String userId;

        public FriendAcceptRequestEvent(String userId) {
            this.userId = userId;
        }

        public String getUserId() {
            return userId;
        }
    }

    public static class FriendRequestEvent {
        private int requestCount;

        public FriendRequestEvent(int requestCount) {
            this.requestCount = requestCount;
        }

        /**
         * The getter name differs from the field: getRequestUnreadCount returns requestCount
         * unchanged.
         */
        public int getRequestUnreadCount() {
            return requestCount;
        }
    }

    public static class SyncStartEvent {

        public SyncStartEvent() {
        }
    }

    /**
     * Reports the outcome of one sync step for one DataType. Its fields are declared below the
     * constructor and getters, which Java resolves regardless of position.
     */
    public static class SyncCompleteEvent {

        public SyncCompleteEvent(DataType dataType, boolean isSuccess) {
            this.isSuccess = isSuccess;
            this.dataType = dataType;
        }

        private boolean isSuccess;

        public DataType getDataType() {
            return dataType;
        }

        /**
         * Reads isSuccess. The getter and setter use the name SuccessStatus rather than the field
         * name.
         */
        public boolean getSuccessStatus() {
            return isSuccess;
        }

        public void setDataType(DataType dataType) {
            this.dataType = dataType;
        }

        public void setSuccessStatus(boolean isSuccess) {
            this.isSuccess = isSuccess;
        }

        private DataType dataType;

        /**
         * Lists the three kinds of data a sync can report.
         */
        public enum DataType {
            DATA_STAFF,
            DATA_DEPARTMENT,
            DATA_ORGANIZATION;
        }

    }

    public static class GroupInfoUpdateEvent {
        private GroupInfo groupInfo;
        private boolean isGroupManagerChanged;

        /**
         * Leaves isGroupManagerChanged at false. Use the two-argument constructor or the setter to
         * flag a manager change.
         */
        public GroupInfoUpdateEvent(GroupInfo groupInfo) {
            this.groupInfo = groupInfo;
        }

        public GroupInfo getGroupInfo() {
            return groupInfo;
        }

        public boolean isGroupManagerChanged() {
            return isGroupManagerChanged;
        }

        public void setGroupManagerChanged(boolean groupManagerChanged) {
            isGroupManagerChanged = groupManagerChanged;
        }

        public GroupInfoUpdateEvent(GroupInfo groupInfo, boolean isGroupManagerChanged) {
            this.groupInfo = groupInfo;
            this.isGroupManagerChanged = isGroupManagerChanged;
        }
    }

    public static class UniappCloseEvent {
        public String uniappId;

        public UniappCloseEvent(String uniappId) {
            this.uniappId = uniappId;
        }
    }

    /**
     * Has the same shape as UniappCloseEvent; only the class tells the two apart.
     */
    public static class UniappCloseWebEvent {
        public String uniappId;

        public UniappCloseWebEvent(String uniappId) {
            this.uniappId = uniappId;
        }
    }

    public static class OnWordSuccess {
        public OnWordSuccess() {

        }
    }

    public static class showOAAppUpdateDialogEvent {

        public boolean showDialog;

        public showOAAppUpdateDialogEvent(boolean showDialog) {
            this.showDialog = showDialog;
        }

    }

    /**
     * groupId is package-private with no getter, so only code in this package can read it.
     */
    public static class GroupInfoDeleteEvent {
        String groupId;

        public GroupInfoDeleteEvent(String groupId) {
            this.groupId = groupId;
        }
    }

    public static class GroupInfoUpdateDieEvent {
        String die;

        /**
         * The constructor is package-private, so only code in this package can create this event.
         */
        GroupInfoUpdateDieEvent(String die) {
            this.die = die;
        }


    }

    public static class UpdateSelfDestructTimeEvent {
        public UpdateSelfDestructTimeEvent() {
        }
    }

    public static class FriendRequestUpdateEvent {
        public FriendRequestUpdateEvent() {
        }
    }

    public static class ClearApprovalUnreadCount {
        public ClearApprovalUnreadCount() {
        }
    }

    public static class BackToConversationListEvent {
        public BackToConversationListEvent() {
        }
    }

    public static class LoginStatusEvent {
        /**
         * Keeps the list reference passed in, without copying, so changes made to that list
         * afterward are visible through getEntityList.
         */
        private List<LoginInfo.LoginStatusEntity> entityList;

        public LoginStatusEvent(List<LoginInfo.LoginStatusEntity> entityList) {
            this.entityList = entityList;
        }

        public List<LoginInfo.LoginStatusEntity> getEntityList() {
            return entityList;
        }

        @Override
        public String toString() {
            // Delegates to the list's own toString; a null list prints as entityList=null.
            return "LoginStatusEvent{" +
                    "entityList=" + entityList +
                    '}';
        }
    }

    public static class ReeditEvent {
        private String msgText;

        public ReeditEvent(String msgText) {
            this.msgText = msgText;
        }

        public String getMsgText() {
            return msgText;
        }
    }

    public static class UpdateMessageEvent {
        /**
         * message is public and mutable, so a receiver can replace it.
         */
        public Message message;

        public UpdateMessageEvent(Message message) {
            this.message = message;
        }
    }

    public static class UpdateMsgItemEvent {
        /**
         * Carries only a numeric message id; it holds no Message object.
         */
        private int msgId;

        public UpdateMsgItemEvent(int msgId) {
            this.msgId = msgId;
        }

        public int getMsgId() {
            return msgId;
        }
    }

    public static class GroupChatForbiddenWords {
        public String groupId;

        /**
         * The no-argument constructor leaves groupId null, so a receiver may see a null groupId.
         */
        public GroupChatForbiddenWords() {
        }

        public GroupChatForbiddenWords(String groupId) {
            this.groupId = groupId;
        }
    }

    /**
     * Fields are package-private with getters but no setters, so outside this package the three
     * values are read-only.
     */
    public static class AliasChangedEvent {
        String userId;
        String alias;
        int position;

        public AliasChangedEvent(String userId, String alias, int position) {
            this.userId = userId;
            this.alias = alias;
            this.position = position;
        }

        public String getAlias() {
            return alias;
        }

        public int getPosition() {
            return position;
        }

        public String getUserId() {
            return userId;
        }
    }

    public static class OnCustomLongClickEvent {
        private UIMessage uiMessage;

        /**
         * The parameter is named UIMessage like its type; inside the constructor that name refers
         * to the parameter.
         */
        public OnCustomLongClickEvent(UIMessage UIMessage) {
            this.uiMessage = UIMessage;
        }

        public UIMessage getUiMessage() {
            return uiMessage;
        }

        public void setUiMessage(UIMessage uiMessage) {
            this.uiMessage = uiMessage;
        }
    }

    /**
     * Has the same shape as OnCustomLongClickEvent and differs only by class.
     */
    public static class OnReferenceLongClickEvent {
        private UIMessage uiMessage;

        public OnReferenceLongClickEvent(UIMessage uiMessage) {
            this.uiMessage = uiMessage;
        }

        public UIMessage getUiMessage() {
            return uiMessage;
        }

        public void setUiMessage(UIMessage uiMessage) {
            this.uiMessage = uiMessage;
        }
    }

    public static class PublicServiceDisabledEvent {
        private String targetId;
        private boolean enable;

        public PublicServiceDisabledEvent(String targetId, boolean enable) {
            this.targetId = targetId;
            this.enable = enable;
        }

        /**
         * Returns the enable flag exactly as given to the constructor.
         */
        public boolean getEnable() {
            return enable;
        }

        public String getTargetId() {
            return targetId;
        }
    }

    /**
     * Both values are fixed by the constructor and exposed only through getters.
     */
    public static class GroupMemberChangeEvent {
        private String targetId;
        private int messageId;

        public GroupMemberChangeEvent(String targetId, int messageId) {
            this.targetId = targetId;
            this.messageId = messageId;
        }

        public int getMessageId() {
            return messageId;
        }

        public String getTargetId() {
            return targetId;
        }

    }

    public static class ShowBottomTabEvent {
        /**
         * showTab is a public int stored with no range check.
         */
        public int showTab;

        public ShowBottomTabEvent(int showTab) {
            this.showTab = showTab;
        }
    }

    /**
     * Has no members, so Java supplies the default no-argument constructor, as it also does for
     * the two empty classes that follow.
     */
    public static class CallLogUpdateEvent {
    }

    public static class ReloadWebPageEvent {

    }

    public static class OnContactNeedUpdateEvent {

    }

    public static class StaffInfoSuccess {
        /**
         * The StaffInfo reference is a public field, so a receiver can replace it.
         */
        public StaffInfo staffInfo;

        public StaffInfoSuccess(StaffInfo staffInfo) {
            this.staffInfo = staffInfo;
        }

    }

    public static class OAAppUpdated {
        /**
         * The WordAllItem reference is a public field with no getter.
         */
        public WordAllItem wordAllItem;

        public OAAppUpdated(WordAllItem wordAllItem) {
            this.wordAllItem = wordAllItem;
        }
    }

    public static class SwitchOAAccount {
        /**
         * The account string is a public field with no getter.
         */
        public String account;

        public SwitchOAAccount(String account) {
            this.account = account;
        }
    }

    /**
     * Fields are public and also have getters and setters, so both paths read and write the same
     * four values, none of which is checked.
     */
    public static class RefreshConorRemark {
        public String subAppId;
        public int recordcount;
        public int row;
        public int column;

        public RefreshConorRemark(String subAppId, int recordcount, int row, int column) {
            this.subAppId = subAppId;
            this.recordcount = recordcount;
            this.row = row;
            this.column = column;
        }

        public int getColumn() {
            return column;
        }

        public int getRecordcount() {
            return recordcount;
        }

        public int getRow() {
            return row;
        }

        public String getSubAppId() {
            return subAppId;
        }

        public void setColumn(int column) {
            this.column = column;
        }

        public void setRecordcount(int recordcount) {
            this.recordcount = recordcount;
        }

        public void setRow(int row) {
            this.row = row;
        }

        public void setSubAppId(String subAppId) {
            this.subAppId = subAppId;
        }

    }

    public static class StaffCompanyUpdateEvent {
        /**
         * Has an explicit empty constructor and no fields, so the class alone carries the
         * notification.
         */
        public StaffCompanyUpdateEvent() {

        }
    }
}
