/*
 * Variant of the conference picker that hands its selection back to the caller. Instead of opening
 * CallOpeningActivity, it looks up the chosen staff ids in StaffManager. It then returns the
 * resulting StaffInfo list, with the chosen phone contacts, as its activity result. Finishing
 * waits for that lookup to succeed.
 */
package com.mivinia.shougangtong.kit.ui.call.conference;

import android.content.Intent;

import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.StaffManager;
import com.mivinia.shougangtong.lib.conference.model.PhoneContact;
import com.mivinia.shougangtong.lib.model.StaffInfo;

import java.util.ArrayList;
import java.util.List;

public class CallContactPickAppendActivity extends CallContactPickActivity {
    @Override
    protected void onClickConfirmButton(List<String> staffIds, ArrayList<PhoneContact> phoneContacts) {
        StaffManager.getInstance().getStaffsByIds(staffIds, new SimpleResultCallback<List<StaffInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<StaffInfo> groupUsers) {
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("selectedPhoneContacts", phoneContacts);
                intent.putParcelableArrayListExtra("selectedContacts", new ArrayList<>(groupUsers));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
