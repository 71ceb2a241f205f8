/*
 * First stage of call avatar assembly: turns member staff records into UserInfo entries, with a
 * portrait URI only when a URL is present, and counts into the session's addedCount up to four. If
 * fewer than four were added and invited ids exist, it looks those numbers up as phone contacts.
 * It then hands a copy of the invited list and the partial entries to ContactAvatarCallback;
 * otherwise it assembles the avatar directly.
 */
package com.mivinia.shougangtong.lib.calllog;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.mivinia.shougangtong.lib.CallLogManager;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.model.StaffInfo;

import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class StaffAvatarListCallback extends SimpleResultCallback<List<StaffInfo>> {
	public void onSuccessOnUiThread(List<StaffInfo> result) {
		List userInfos = new ArrayList();
		if (result != null && result.size() > 0) {
			StaffInfo staffInfo;
			for (Iterator iterator = result.iterator(); iterator.hasNext(); ) {
				staffInfo = (StaffInfo) iterator.next();
				userInfos.add(new UserInfo(staffInfo.getUserId(), staffInfo.getName(), TextUtils.isEmpty(staffInfo.getPortraitUrl()) ? null : Uri.parse(staffInfo.getPortraitUrl())));
				session.addedCount++;
				if (session.addedCount >= 4) {
					break;
				}
			}
		}

		if (session.addedCount < 4 && session.getInvitedIds() != null) {
			// Copied so ContactAvatarCallback can remove matched numbers without changing the
			// session's own list.
			ArrayList invitedIds = new ArrayList(session.getInvitedIds());
			CallLogManager.getInstance().queryContactsByNumbers(session.getInvitedIds(), new ContactAvatarCallback(this, invitedIds, userInfos));
		} else {
			session.assembleAvatar(context, userInfos, callback);
		}
	}

	StaffAvatarListCallback(CallSessionInfo session, Context context, SimpleResultCallback callback) {
		this.session = session;
		this.context = context;
		this.callback = callback;
	}

	final CallSessionInfo session;
	final Context context;
	final SimpleResultCallback callback;
}
