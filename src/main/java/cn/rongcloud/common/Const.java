/*
 * Holds shared string keys for intent extras, result data and event payloads used across the
 * contact and call screens, plus the conference size limit. A value written under one key is found
 * only if the reading side uses the same constant, so changing a string here changes both ends at
 * once.
 */
package cn.rongcloud.common;

public class Const {
    public static String ALIAS = "ALIAS";
    public static String PORTRAIT = "PORTRAIT";
    public static String POSITION = "POSITION";
    public static String TARGET_ID = "targetId";
    public static String USER_ID = "USER_ID";
    public static String USER_NAME = "USER_NAME";
    public static String USER_INFO = "userInfo";
    public static String IS_SELECT = "isSelect";
    public static String CONTACT = "contact";
    public static String REMOVE = "isRemove";
    public static String USER_ALIAS = "USER_ALIAS";
    public static String GROUP_NAME = "groupName";
    public static String NAME = "name";
    public static String GROUP_ID = "groupId";
    public static String ALL_MEMBER = "allMember";
    public static String FROM_WHERE = "fromWhere";
    public static String FROM_FRIEND = "fromFriendRequestList";
    public static String REQUEST_ID = "requestId";
    public static String GROUP_MUTE_TYPE = "group_mute_type";
    public static String GROUP_NOTICE = "groupNotice";
    public static String ADD_BLACK_MEMBER = "addBlackMember";
    public static String HIDE_FULL_NAME = "user_detail_hide_full_name";
    public static final String IS_MOMENT_OPEN_WATER_MARK = "is_moment_open_water_mark";
    public static final String GROUP_MEMBERS = "groupMembers";

    public static final String GROUP_DISMISS_SUCCESS = "group_dismiss_success";
    public static final String GROUP_OWNER_TRANSFER_SUCCESS = "group_owner_transfer_success";
    public static String FAV_CONTACT_CHANGED = "favContactChanged";
    public static String URL = "URL";
    public static final String GROUP_OWNER_ONLY = "group_owner_only";
    /**
     * The conference keys below are filled together when CallContext opens the conference screen:
     * HOST_ID carries the call id, the two status keys carry participant lists, and
     * CONFERENCE_ACTION carries the action's int value.
     */
    public static String HOST_ID = "hostId";
    public static String CONFERENCE_EXTERNAL_MEMBERS_STATUS = "conferenceExternalMembersStatus";
    public static String CONFERENCE_INTERNAL_MEMBERS_STATUS = "conferenceInternalMembersStatus";
    public static String FROM_CONVERSATION = "fromConversation";
    public static String ADD_MEMBERS = "addMembers";
    public static String CONFERENCE_ACTION = "conferenceAction";

    /**
     * Upper bound on picked members passed to the contact picker when adding conference
     * participants.
     */
    public static final int CONFERENCE_MAX_PERSON = 16;
    public static final String SELECTED_CONTACTS = "selectedContacts";
    public static final String USER_MOBILE_PHONE_NUM = "user_mobile_phone_num";
}
