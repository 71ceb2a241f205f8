/*
 * Turns a staff pick from the single-contact picker into an activity result. Both the staff-list
 * click and the start-contact click go through onStaffSelect. It loads the staff record and, on
 * the UI thread, returns it as a UserInfo under Const.CONTACT with RESULT_OK before finishing.
 */
package cn.rongcloud.contact;

import android.content.Intent;
import android.net.Uri;

import cn.rongcloud.common.Const;
import cn.rongcloud.picker.portal.ContactSinglePickActivity;

import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.StaffManager;
import com.mivinia.shougangtong.lib.model.StaffInfo;

import io.rong.imlib.model.UserInfo;

public class ContactCardSinglePickActivity extends ContactSinglePickActivity {

    @Override
    public void onStaffItemClick(String uid) {
        onStaffSelect(uid);
    }

    @Override
    public void onStartContactClick(String uid) {
        onStaffSelect(uid);
    }

    /**
     * Only the success callback is overridden, so a failed load leaves this picker open with no
     * result set.
     */
    private void onStaffSelect(String uid) {
        StaffManager.getInstance()
                .loadStaffInfo(
                        uid,
                        new SimpleResultCallback<StaffInfo>() {
                            @Override
                            public void onSuccessOnUiThread(StaffInfo staffInfo) {
                                // A null portrait becomes an empty string so Uri.parse always gets
                                // a non-null argument.
                                String potrait = staffInfo.getPortraitUrl();
                                UserInfo userInfo =
                                        new UserInfo(
                                                staffInfo.getUserId(),
                                                staffInfo.getName(),
                                                Uri.parse(potrait == null ? "" : potrait));
                                Intent intent = new Intent();
                                intent.putExtra(Const.CONTACT, userInfo);
                                ContactCardSinglePickActivity.this.setResult(RESULT_OK, intent);
                                ContactCardSinglePickActivity.this.finish();
                            }
                        });
    }
}
