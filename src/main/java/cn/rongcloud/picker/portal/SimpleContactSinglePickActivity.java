/*
 * Single-pick contact screen with a confirmation step. Staff taps and star-contact results both go
 * to onStafSelect, which loads the StaffInfo asynchronously and sets an OK result carrying a
 * UserInfo under Const.CONTACT. It then shows a ContactSinglePickPromptDialog: the positive button
 * replaces the result with the staff id and finishes, and the negative button sets a cancelled
 * result and leaves the picker open.
 */
package cn.rongcloud.picker.portal;

import android.content.Intent;
import android.net.Uri;

import cn.rongcloud.common.Const;
import cn.rongcloud.widget.ContactSinglePickPromptDialog;

import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.StaffManager;
import com.mivinia.shougangtong.lib.model.StaffInfo;

import io.rong.imlib.model.UserInfo;

/**
 * 联系人单选界面，选中后弹出确认框
 */
public class SimpleContactSinglePickActivity extends ContactSinglePickActivity {

    /**
     * Replaces the parent's behaviour, so a tap opens the dialog whether or not the activity was
     * started for a result.
     */
    @Override
    public void onStaffItemClick(String staffId) {
        onStafSelect(staffId);
    }

    @Override
    public void onStartContactClick(String startId) {
        onStafSelect(startId);
    }
    private void onStafSelect(String staffId){
        StaffManager.getInstance().loadStaffInfo(staffId, new SimpleResultCallback<StaffInfo>() {
            @Override
            public void onSuccessOnUiThread(StaffInfo staffInfo) {
                String portraitUri=staffInfo.getPortraitUrl();
                // A null portrait URL becomes Uri.parse("") so UserInfo always gets a Uri.
                UserInfo userInfo=new UserInfo(staffInfo.getUserId(),staffInfo.getName(),Uri.parse(portraitUri==null?(""):(portraitUri)));
                Intent intent=new Intent();
                intent.putExtra(Const.CONTACT, userInfo);
                // Set before the dialog appears, so if the activity finishes without a dialog
                // button being pressed, the caller receives this UserInfo result.
                setResult(RESULT_OK, intent);

                ContactSinglePickPromptDialog contactSinglePickPromptDialog =
               ContactSinglePickPromptDialog.newInstance(SimpleContactSinglePickActivity.this,
                       userInfo);
                contactSinglePickPromptDialog.setPromptButtonClickedListener(new ContactSinglePickPromptDialog.OnPromptButtonClickedListener() {
                    @Override
                    public void onNegativeButtonClicked() {
                        // Cancel replaces the earlier OK result and keeps the activity open for
                        // another pick.
                        setResult(RESULT_CANCELED);
                        contactSinglePickPromptDialog.dismiss();
                    }

                    @Override
                    public void onPositiveButtonClicked() {
                        contactSinglePickPromptDialog.dismiss();
                        Intent toIntent = new Intent();
                        // The final result is a new intent holding only the id under
                        // selectedStaffIds; the earlier UserInfo extra does not carry over.
                        toIntent.putExtra("selectedStaffIds", staffId);
                        setResult(RESULT_OK, toIntent);
                        finish();
                    }
                });
                contactSinglePickPromptDialog.show();
            }
        }
        );
    }

}
