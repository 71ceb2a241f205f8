/*
 * Shows the receivers of a pin message and lets the user add members through a picker or remove
 * them, then hands the final list back to the caller. The receiver ids arrive in the intent, are
 * turned into StaffInfo records asynchronously, and are rendered as PinMessageItem rows.
 * receiverIds and selectedStaffs are kept in step on every add, pick and delete, so the picker and
 * the limit check see the same set that is displayed. The activity registers on EventBus in
 * onCreate and unregisters in onDestroy, so BackToConversationListEvent can close it while it is
 * alive.
 */
package com.mivinia.shougangtong.kit.ui.pin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;

import cn.rongcloud.contact.UserDetailActivity;
import cn.rongcloud.picker.BasePickActivity;

import com.mivinia.common.router.From;
import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.util.ExtraKeys;
import com.mivinia.shougangtong.lib.PinTask;
import com.mivinia.shougangtong.lib.RongCloudManager;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.StaffManager;
import com.mivinia.shougangtong.lib.model.Event;
import com.mivinia.shougangtong.lib.model.StaffInfo;
import com.mivinia.shougangtong.lib.utils.PortraitGenerator;

import io.rong.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PinReceiverListActivity extends PinGeneralListActivity {
    /**
     * Request code that onActivityResult checks to recognise the member picker's reply.
     */
    private static final int REQUEST_PICK = 1;
    /**
     * Ids of the current receivers; passed to the picker and used for the receiver limit check,
     * and rebuilt after each pick.
     */
    private ArrayList<String> receiverIds;
    /**
     * Staff shown in the list and returned to the caller under "selectedContacts".
     */
    private ArrayList<StaffInfo> selectedStaffs;
    private int pinType;
    private boolean fromDetail;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        selectedStaffs = new ArrayList<>();

        receiverIds = getIntent().getStringArrayListExtra("receiver_id_list");
        // When true, delete buttons are hidden and picker results are merged into the existing
        // list instead of replacing it.
        fromDetail=getIntent().getBooleanExtra("pinIsFromDetail",false);
        // Defaults to 0 when the extra is absent; only INCOMING hides the add option.
        pinType=getIntent().getIntExtra("pinType",0);
        if( pinType==PinTask.PinMessageType.INCOMING.getValue()){
         //不显示“+”
            setOptionVisibility(View.GONE);
        }else {
            setOptionVisibility(View.VISIBLE);
        }
        setShowDeleteView(!fromDetail);
        // The click listener and the first render are set only after the lookup returns on the UI
        // thread, so the list stays empty until then.
        StaffManager.getInstance().getStaffsByIdsAsync(receiverIds, new SimpleResultCallback<List<StaffInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<StaffInfo> staffInfos) {
                for (StaffInfo info : staffInfos) {
                    selectedStaffs.add(info);
                }
                setItemClickListener(new ItemClickListener() {
                    @Override
                    public void onItemClick(PinMessageItem item) {
                        Intent intent=new Intent(PinReceiverListActivity.this, UserDetailActivity.class);
                        intent.putExtra(ExtraKeys.userId,item.getStaff().getUserId());
                        startActivity(intent);
                    }
                });
                notifyDataSetChange(buildItems(selectedStaffs));
            }
        });
    }

    private List<PinMessageItem> buildItems(List<StaffInfo> staffs) {
        List<PinMessageItem> ret = new ArrayList<>();
        for (StaffInfo staff : staffs) {
            PinMessageItem item = new PinMessageItem();
            item.setStaff(staff);
            // An empty portrait URL falls back to a generated portrait URI, and an empty alias
            // falls back to the staff name as the title.
            if (TextUtils.isEmpty(staff.getPortraitUrl())) {
                item.setUid(PortraitGenerator.getStaffPortraitUri(staff));
            } else {
                item.setUid(staff.getPortraitUrl());
            }
            if (!TextUtils.isEmpty(staff.getAlias())) {
                item.setTitle(staff.getAlias());
            } else {
                item.setTitle(staff.getName());
            }
            item.setCommentCount(R.drawable.rce_default_portrait);
            ret.add(item);
        }

        return ret;
    }
    private void finishWithResult(){
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("selectedContacts", selectedStaffs);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Ignores cancelled picks, other request codes and replies without data.
        if(requestCode==REQUEST_PICK&&resultCode==Activity.RESULT_OK&& data !=null){
            // From the detail screen, picked staff whose id is already in receiverIds are skipped
            // so existing receivers are not duplicated. Otherwise the picker's list replaces the
            // selection outright.
            if (fromDetail) {
                for (StaffInfo staff :  data.<StaffInfo>getParcelableArrayListExtra("selectedContacts")) {
                    if(!receiverIds.contains(staff.getUserId())){
                        selectedStaffs.add(staff);
                    }
                }
            }else{
                selectedStaffs= data.getParcelableArrayListExtra("selectedContacts");
        }
            // Reverses the whole list before display, so it shows in the opposite order to the
            // picker's result.
            Collections.reverse(selectedStaffs);
            // Removes the current user from the receivers; only the first matching entry goes,
            // since the loop breaks on it. For example, a pick of A, B, me becomes me, B, A after
            // the reverse and B, A after this step.
            String currentuserId = RongCloudManager.rongIm.getCurrentUserId();
            StaffInfo removeStaff=null;
            for ( StaffInfo staff : selectedStaffs) {
                if (staff.getUserId().equals(currentuserId)) {
                    //把自己从list中踢出去
                    removeStaff=staff;
                    break;
                }
            }
            if (removeStaff != null) {
                selectedStaffs.remove(removeStaff);
            }
            // Rebuilds the ids from the final staff list, so the next limit check and picker
            // launch match what is displayed.
            receiverIds.clear();
            for (StaffInfo staffInfo : selectedStaffs) {
                receiverIds.add(staffInfo.getUserId());
            }
            notifyDataSetChange(buildItems(selectedStaffs));
        }
    }

    //点击返回事件
    @Override
    public void onBackPressed() {
        // Sets the result before the default back handling closes the screen.
        finishWithResult();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(Event.BackToConversationListEvent event) {
        finish();
    }
    //点击返回按钮事件
    @Override
    public void setBackClickEvent() {
        // The toolbar back button returns the same result as the system back key.
        finishWithResult();
    }
    //删除成员方法
    @Override
    public void setDeleteOnClick(PinMessageItem item) {
        // Drops both the staff and its id, so the count used by the add limit falls by one.
        selectedStaffs.remove(item.getStaff());
        receiverIds.remove(item.getStaff().getUserId());
        notifyDataSetChange(buildItems(selectedStaffs));
    }
    //增加成员事件
    @Override
    public void setOptionClickEvent() {
        // Opens the picker only while the receiver count is below PinLimits.getMaxReceiverCount();
        // at the limit it shows a toast with that maximum instead.
        if (receiverIds.size() < PinLimits.getMaxReceiverCount()) {
            BasePickActivity.startPickActivityForResult(this, PinAddMemberSelectActivity.class, REQUEST_PICK, receiverIds, receiverIds, PinLimits.getMaxReceiverCount(), 0, From.PIN_ADD_MEMBER_SELECT.getFrom());
        } else {
            Toast.makeText(this, getString(R.string.rce_pick_max_number, Integer.valueOf(PinLimits.getMaxReceiverCount())), Toast.LENGTH_SHORT).show();
        }
    }
}
