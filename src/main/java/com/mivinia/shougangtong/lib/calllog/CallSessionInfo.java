/*
 * Describes one call session (id, type, status, host, room, members and invited ids) and derives
 * participant counts from the two id lists. loadAvatar builds a combined avatar: it resets
 * addedCount and asks StaffManager for the member staff. StaffAvatarListCallback, and
 * ContactAvatarCallback when needed, then collect up to four UserInfo entries, raising the shared
 * addedCount. They then call assembleAvatar, which hands the entries to AvatarGenerator together
 * with the call id.
 */
package com.mivinia.shougangtong.lib.calllog;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.mivinia.shougangtong.lib.AppSession;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.StaffManager;
import com.mivinia.shougangtong.lib.log.LogHelper;
import com.mivinia.shougangtong.lib.utils.AvatarGenerator;

import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class CallSessionInfo {
	private String callId;// 会议id
	private List<String> invitedIds;// 被邀请人员id
	private CallType callType;
	private CallStatus callStatus;
	private List<String> memberIds;// 通话人员id集合
	private String hostId;
	private String roomName;// 房间名称
	private long startTime;

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	/**
	 * Returns the first member id that differs from the current user's id, or null when every
	 * member is the current user; memberIds must be set, or iterating throws.
	 */
	public String getOtherMemberId() {
		Iterator<String> iterator = memberIds.iterator();
		while (iterator.hasNext()) {
			String memberId = iterator.next();
			if (!memberId.equals(AppSession.getInstance().getCurrentUser().getUserId())) {
				return memberId;
			}
		}
		return null;
	}

	public String getRoomName() {
		return roomName;
	}

	public List<String> getMemberIds() {
		return memberIds;
	}

	public int getInvitedCount() {
		return invitedIds != null ? invitedIds.size() : 0;
	}

	public CallStatus getCallStatus() {
		return callStatus;
	}

	public CallType getCallType() {
		return callType;
	}

	public String getCallId() {
		return callId;
	}

	/**
	 * Throws if memberIds was never set, as getParticipantCount does too.
	 */
	public int getMemberCount() {
		return getMemberIds().size();
	}

	public boolean hasInvitedIds() {
		return invitedIds != null && invitedIds.size() > 0;
	}

	public List<String> getInvitedIds() {
		return invitedIds;
	}

	/**
	 * 是否为双人会议
	 */
	public boolean isTwoPersonConference() {
		// True only for a conference where the members alone make two, so the invited list adds
		// none; callType must be set, or this throws.
		return getCallType().equals(CallType.CONFERENCE) && getParticipantCount() == 2 && getMemberCount() == 2;
	}

	public boolean isSingleInviteConference() {
		// A conference of two with exactly one invited id, which leaves exactly one member.
		return getCallType().equals(CallType.CONFERENCE) && getParticipantCount() == 2 && hasInvitedIds() && getInvitedCount() == 1;
	}


	public void setInvitedIds(List<String> invitedIds) {
		this.invitedIds = invitedIds;
	}


	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}

	public void setCallId(String callId) {
		this.callId = callId;
	}

	public void setCallStatus(CallStatus callStatus) {
		this.callStatus = callStatus;
	}


	public void setCallType(CallType callType) {
		this.callType = callType;
	}


	public void setMemberIds(List<String> memberIds) {
		this.memberIds = memberIds;
	}


	public String getHostId() {
		return hostId;
	}

	public void setHostId(String hostId) {
		this.hostId = hostId;
	}

	/**
	 * Counter shared with the avatar callbacks, which stop adding at four; each loadAvatar call
	 * resets it to zero.
	 */
	int addedCount = 0;// 拼接头像已经添加的人数
	/**
	 * Value in dp; assembleAvatar converts it to pixels with the given context.
	 */
	private final int avatarSize = 75;// 头像大小
	private final int maxAvatarCount = 4;// 最多拼接四个人的头像
	private static final String TAG = "b";

	/**
	 * Members plus invited ids; e.g. 2 members and 1 invited id give 3.
	 */
	public int getParticipantCount() {
		int count = getMemberIds().size();
		if (getInvitedIds() != null) {
			count += getInvitedIds().size();
		}
		return count;
	}


	/**
	 * 拼接头像
	 */
	public void loadAvatar(final Context context, final SimpleResultCallback<Uri> callback) {
		addedCount = 0;
		StaffManager staffManager = StaffManager.getInstance();
		staffManager.getStaffsByIds(getMemberIds(), new StaffAvatarListCallback(this, context, callback));
	}

	/**
	 * 拼接头像
	 */
	final void assembleAvatar(final Context context, final List<UserInfo> userInfos, final SimpleResultCallback<Uri> callback) {
		AvatarGenerator avatarGenerator = AvatarGenerator.getInstance();
		// On error only a log line is written and callback is not called, so the caller gets no
		// reply in that case.
		avatarGenerator.generateAvatar(getCallId(), AvatarGenerator.dipToPx(context, avatarSize), new AvatarGenerator.AvatarCallback() {
			@Override
			public void onSuccess(Bitmap bitmap, File file) {
				Uri uri = Uri.fromFile(file);
				if (callback != null) {
					callback.onSuccess(uri);
				}
				LogHelper.logError(TAG, "assembleAvatar : " + file);
			}

			@Override
			public void onError() {
				LogHelper.logVerbose(TAG, "assembleAvatar error");
			}
		}, userInfos);
	}
}
