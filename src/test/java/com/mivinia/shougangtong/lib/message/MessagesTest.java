/*
 * Checks how the lib's IM message classes read JSON payloads, and whether the decoded fields
 * survive encode, an Android Parcel, or both. `json` turns each literal into the UTF-8 bytes the
 * message constructors take. `parcelled` writes a message into a Parcel and reads a new instance
 * back through its CREATOR, so every assertion made on its result checks the copy, not the
 * original. The shared `GROUP` fragment supplies the operator and target group for every group
 * payload. The Robolectric runner provides the Parcel implementation these tests need outside a
 * device.
 */
package com.mivinia.shougangtong.lib.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Parcel;
import android.os.Parcelable;

import com.mivinia.shougangtong.lib.model.GroupInfo;
import com.mivinia.shougangtong.lib.model.LoginStatus;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The app's own IM messages as the chat and the managers read them: what a received payload
 * decides (action, group, members concerned), that it survives the parcel between the IM process
 * and the app, and the encode/decode round trip of the messages the app sends on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessagesTest {

    /**
     * Encodes with UTF-8 explicitly, so the bytes do not depend on the platform default charset.
     */
    private static byte[] json(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Round trip through a single Parcel, with flags 0. Writing leaves the data position at the
     * end, so it must be reset to 0 first, or createFromParcel would read past the written data.
     * The parcel is recycled after reading, so only the returned copy is kept.
     */
    private static <T extends Parcelable> T parcelled(T message, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        message.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        T copy = creator.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    private static final String GROUP = "\"operatorUser\":{\"id\":\"u1\",\"name\":\"Zhang San\"},"
            + "\"targetGroup\":{\"id\":\"g1\",\"name\":\"R&D team\",\"type\":1}";

    @Test
    public void groupNoticesDecideActionGroupAndMembersAcrossTheParcel() {
        GroupNotifyMessage rename = parcelled(new GroupNotifyMessage(json("{" + GROUP + ",\"action\":3,\"data\":\"Core team\","
                + "\"targetUsers\":[{\"id\":\"u2\",\"name\":\"Li Si\"},{\"id\":\"u3\",\"name\":\"Wang Wu\"}]}")), GroupNotifyMessage.CREATOR);
        assertEquals(GroupNotifyMessage.GroupActionType.ACTION_RENAME, rename.getActionType());
        assertEquals("Core team", rename.getData());
        assertEquals("u1", rename.getOperatorId());
        assertEquals("Zhang San", rename.getOperatorName());
        assertEquals("g1", rename.getGroupId());
        assertEquals(GroupInfo.GroupType.DEPARTMENT, rename.getGroupType());
        // Ids and names come back as parallel lists, in the order of the targetUsers array.
        assertEquals(Arrays.asList("u2", "u3"), rename.getTargetUserIds());
        assertEquals(Arrays.asList("Li Si", "Wang Wu"), rename.getTargetUserNames());

        GroupMemberChangedNotifyMessage kick = parcelled(new GroupMemberChangedNotifyMessage(json("{" + GROUP
                + ",\"action\":3,\"targetUsers\":[{\"id\":\"u3\",\"name\":\"Wang Wu\"}]}")), GroupMemberChangedNotifyMessage.CREATOR);
        assertEquals(GroupMemberChangedNotifyMessage.GroupActionType.ACTION_KICK, kick.getActionType());
        // This class exposes each target user as a single-entry id-to-name map, rather than as two
        // lists.
        assertEquals(Collections.singletonList(Collections.singletonMap("u3", "Wang Wu")), kick.getTargetUsers());
        assertEquals("R&D team", kick.getGroupName());

        // The nested lastReceiver object is read into its own info object. Action 1 maps to
        // UPDATE.
        GroupJoinVerifyNotifyMessage request = parcelled(new GroupJoinVerifyNotifyMessage(json("{" + GROUP + ",\"action\":1,"
                + "\"lastReceiver\":{\"groupId\":\"g1\",\"requesterId\":\"u2\",\"receiverId\":\"u3\",\"receiverName\":\"Wang Wu\",\"createTime\":7}}")),
                GroupJoinVerifyNotifyMessage.CREATOR);
        assertEquals(GroupJoinVerifyNotifyMessage.GroupReceiverActionType.UPDATE, request.getActionType());
        assertEquals("u2", request.getLastReceiverInfo().getRequesterId());
        assertEquals("Wang Wu", request.getLastReceiverInfo().getReceiverName());
        assertEquals(7, request.getLastReceiverInfo().getCreateTime());
    }

    @Test
    public void unknownGroupActionsStillReadAsAnAction() {
        // the chat and the conversation list switch on the action: a newer server's action must not read as null
        String unknown = "{" + GROUP + ",\"action\":99}";
        // An unknown action (99) falls back to ACTION_UNSUPPORT in both group notice classes. The
        // join-verify class falls back to UPDATE instead, and CLEAR_UNREAD appears only for code
        // 2.
        assertEquals(GroupNotifyMessage.GroupActionType.ACTION_UNSUPPORT, new GroupNotifyMessage(json(unknown)).getActionType());
        assertEquals(GroupMemberChangedNotifyMessage.GroupActionType.ACTION_UNSUPPORT,
                new GroupMemberChangedNotifyMessage(json(unknown)).getActionType());
        assertEquals(GroupJoinVerifyNotifyMessage.GroupReceiverActionType.UPDATE,
                new GroupJoinVerifyNotifyMessage(json(unknown)).getActionType());
        assertEquals(GroupJoinVerifyNotifyMessage.GroupReceiverActionType.CLEAR_UNREAD,
                new GroupJoinVerifyNotifyMessage(json("{" + GROUP + ",\"action\":2}")).getActionType());
        // An unknown group type code (9) reads as CUSTOM, not null.
        assertEquals(GroupInfo.GroupType.CUSTOM, new GroupNotifyMessage(json("{" + GROUP.replace("\"type\":1", "\"type\":9") + ",\"action\":1}")).getGroupType());
    }

    @Test
    public void pinNoticesKeepTheirPinThroughEncodeAndParcel() {
        // A PinMessage's encoded bytes decode as a PinCommentMessage, and that message's bytes
        // decode as a PinDeletedMessage. So the pin classes share the pinUid/extra layout, and
        // both fields cross each hop.
        PinCommentMessage comment = new PinCommentMessage(new PinMessage(json("{\"pinUid\":\"p1\",\"extra\":\"e\"}")).encode());
        assertEquals("p1", comment.getPinUid());
        assertEquals("e", comment.getExtra());
        PinDeletedMessage deleted = parcelled(new PinDeletedMessage(comment.encode()), PinDeletedMessage.CREATOR);
        assertEquals("p1", deleted.getPinUid());
        assertEquals("e", deleted.getExtra());
        // Malformed JSON does not throw from the constructor; the pin id is simply null.
        assertNull(new PinConfirmMessage(json("not json")).getPinUid());
    }

    @Test
    public void presenceNoticeBecomesTheStatusOfItsPlatform() {
        // Three hops: parsed from JSON, encoded and decoded again, then parcelled.
        PresenceNotificationMessage presence = parcelled(new PresenceNotificationMessage(new PresenceNotificationMessage(json(
                "{\"type\":1,\"targetId\":\"u2\",\"title\":\"Login_Status_PC\",\"value\":\"leave\",\"updateDt\":20}")).encode()),
                PresenceNotificationMessage.CREATOR);
        assertEquals("u2", presence.getTargetId());
        // as the chat screen builds it: the text "leave" is the status left, and it replaces the PC entry
        LoginStatus now = new LoginStatus(presence.getTitle(), LoginStatus.LOGIN_STATUS.fromString(presence.getValue()), presence.getUpdateDt());
        assertEquals(LoginStatus.LOGIN_STATUS.left, now.getStatus());
        // The earlier status differs in title case, status and time, yet equals the new one.
        // Equality therefore ignores case in the platform title and ignores status and time, while
        // a different platform is unequal. Ordering puts time 10 before time 20.
        LoginStatus before = new LoginStatus("login_status_pc", LoginStatus.LOGIN_STATUS.online, 10);
        assertTrue(now.equals(before));
        assertFalse(now.equals(new LoginStatus(LoginStatus.LOGIN_PLATFORM_MOBILE, LoginStatus.LOGIN_STATUS.left, 20)));
        assertTrue(before.compareTo(now) < 0);
        assertEquals(LoginStatus.LOGIN_STATUS.busy, LoginStatus.LOGIN_STATUS.fromString("BUSY"));
        assertNull(LoginStatus.LOGIN_STATUS.fromString("left"));
    }

    @Test
    public void commandMessagesMapTheirCodes() {
        // Platform 1 maps to PC and action 1 to REQUEST. An unmapped platform (2) yields null
        // here, with no fallback constant, unlike the group actions.
        RCEMultiClientMessage unlock = parcelled(new RCEMultiClientMessage(new RCEMultiClientMessage(json("{\"platform\":1,\"action\":1}")).encode()),
                RCEMultiClientMessage.CREATOR);
        assertEquals(RCEMultiClientMessage.PlatformType.PC, unlock.getPlatformType());
        assertEquals(RCEMultiClientMessage.ActionType.REQUEST, unlock.getActionType());
        assertNull(new RCEMultiClientMessage(json("{\"platform\":2,\"action\":5}")).getPlatformType());

        RCEDeviceMonitorMessage wipe = parcelled(new RCEDeviceMonitorMessage(new RCEDeviceMonitorMessage(json("{\"deviceId\":\"device-1\",\"action\":1}")).encode()),
                RCEDeviceMonitorMessage.CREATOR);
        // Action 1 maps to CLEAR. An unmapped action (9) yields null, and a missing deviceId does
        // not stop parsing.
        assertEquals(RCEDeviceMonitorMessage.ActionType.CLEAR, wipe.getActionType());
        assertEquals("device-1", wipe.getDeviceId());
        assertNull(new RCEDeviceMonitorMessage(json("{\"action\":9}")).getActionType());

        PublicServiceInfoUpdateMessage state = parcelled(new PublicServiceInfoUpdateMessage(new PublicServiceInfoUpdateMessage(
                json("{\"targetId\":\"ps1\",\"infoType\":1,\"enable\":true}")).encode()), PublicServiceInfoUpdateMessage.CREATOR);
        // infoType 1 (state) carries a boolean enable. infoType 2 (change) carries an action
        // string instead, checked after parcelling.
        assertEquals(PublicServiceInfoUpdateMessage.InfoType.PUBLIC_SERVICE_STATE, state.getInfoType());
        assertTrue(state.getEnable());
        PublicServiceInfoUpdateMessage removed = new PublicServiceInfoUpdateMessage(json("{\"targetId\":\"ps1\",\"infoType\":2,\"action\":\"del\"}"));
        assertEquals(PublicServiceInfoUpdateMessage.InfoType.PUBLIC_SERVICE_CHANGE, removed.getInfoType());
        assertEquals("del", parcelled(removed, PublicServiceInfoUpdateMessage.CREATOR).getAction());

        // The company name survives an encode and decode of its own message.
        assertEquals("Acme", new UserTypeChangedMessage(new UserTypeChangedMessage(json("{\"companyName\":\"Acme\"}")).encode()).getCompanyName());
    }
}
