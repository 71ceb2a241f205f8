/*
 * Second stage of call avatar assembly: given the phone contacts found for the session's invited
 * numbers, it adds a UserInfo for each contact. It then adds placeholder entries for numbers that
 * no contact matched, stops once the shared count reaches four, and assembles the avatar.
 */
package com.mivinia.shougangtong.lib.calllog;

import android.content.ContentUris;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.conference.model.PhoneContact;

import io.rong.imlib.model.UserInfo;

import java.util.List;

class ContactAvatarCallback extends SimpleResultCallback<List<PhoneContact>> {
	@Override
	public void onSuccessOnUiThread(List<PhoneContact> result) {
		for (PhoneContact contact : result) {
			String id = contact.getPhoneNumber();
			// Strips the +86 prefix for the id; replace removes every occurrence of "+86", not
			// only the leading one.
			if (id.startsWith("+86"))
				id = id.replace("+86", "");
			UserInfo userInfo = new UserInfo(id, contact.getDisplayName(),
					TextUtils.isEmpty(contact.getPhotoUri()) ? null : ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contact.getContactId()));
			// Removal uses the unstripped number, so remainingNumbers keeps only the numbers no
			// contact matched.
			remainingNumbers.remove(contact.getPhoneNumber());
			userInfos.add(userInfo);
			staffCallback.session.addedCount++;
			if (staffCallback.session.addedCount >= 4)
				break;
		}

		if (staffCallback.session.addedCount < 4) {
			// Walks the session's invited list but checks remainingNumbers, which started as a
			// copy of it; an unmatched number gets itself as its name and no photo.
			for (String number : staffCallback.session.getInvitedIds()) {
				if (remainingNumbers.contains(number)) {
					String id = number;
					if (id.startsWith("+86"))
						id = id.replace("+86", "");
					UserInfo userInfo = new UserInfo(id, id, null);
					userInfos.add(userInfo);
					staffCallback.session.addedCount++;
					if (staffCallback.session.addedCount >= 4)
						break;
				}
			}
		}

		staffCallback.session.assembleAvatar(staffCallback.context, userInfos, staffCallback.callback);
	}

	ContactAvatarCallback(StaffAvatarListCallback staffCallback, List<String> remainingNumbers, List<UserInfo> userInfos) {
		this.staffCallback = staffCallback;
		this.remainingNumbers = remainingNumbers;
		this.userInfos = userInfos;
	}

	final List remainingNumbers;
	final List userInfos;
	final StaffAvatarListCallback staffCallback;
}
