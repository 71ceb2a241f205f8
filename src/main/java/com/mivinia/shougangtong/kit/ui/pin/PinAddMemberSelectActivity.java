/*
 * Contact picker for pin recipients. On confirm it looks up the chosen staff IDs and returns the
 * matching staff records to the caller. It shows a warning when a pick goes over the recipient
 * limit.
 */
package com.mivinia.shougangtong.kit.ui.pin;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import cn.rongcloud.picker.portal.ContactMultiPickActivity;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.lib.model.StaffInfo;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.StaffManager;

import java.util.ArrayList;
import java.util.List;

public class PinAddMemberSelectActivity extends ContactMultiPickActivity {

    @Override
    protected void onClickConfirmButton(List<String> staffIds) {
        // Finishing waits for the lookup. Only onSuccessOnUiThread is overridden, so this screen
        // adds no handling of its own for a failed lookup.
        StaffManager.getInstance().getStaffsByIds(staffIds, new SimpleResultCallback<List<StaffInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<StaffInfo> result) {
                Intent intent = new Intent();
                // The records come back under "selectedContacts" as a parcelable array list, which
                // requires StaffInfo to be Parcelable.
                intent.putParcelableArrayListExtra("selectedContacts", (ArrayList) result);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public void onPickStaffOverMaxLimit(int count) {
        // The message states the limit taken from PinLimits.
        Toast.makeText(this, getString(R.string.rce_pin_max_receiver_number, PinLimits.getMaxReceiverCount()),
                Toast.LENGTH_SHORT).show();
    }
}
