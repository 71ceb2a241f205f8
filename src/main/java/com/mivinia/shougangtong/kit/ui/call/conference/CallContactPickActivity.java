/*
 * Multi-select contact picker for a conference call that adds phone-book contacts to the staff
 * picking of ContactMultiPickActivity. Callers open it through
 * startCallContactPickActivityForResult, which packs the checked, uncheckable and phone lists and
 * the remaining limit into the intent. onCreate reads them back, and initPickManager hands both
 * staff and phone selections to the shared PickManager. PickManager then reports each selection
 * change to onCheckStatusUpdate, which refreshes the count. Confirming sends the chosen staff ids
 * and phone contacts to CallOpeningActivity, a step a subclass can override.
 */
package com.mivinia.shougangtong.kit.ui.call.conference;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.rongcloud.picker.BasePickActivity;
import cn.rongcloud.picker.PickManager;
import cn.rongcloud.picker.portal.ContactMultiPickActivity;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.call.CallOpeningActivity;
import com.mivinia.shougangtong.kit.ui.util.ExtraKeys;
import com.mivinia.shougangtong.lib.AppSession;
import com.mivinia.shougangtong.lib.conference.model.PhoneContact;

import io.rong.imkit.utilities.PermissionCheckUtil;

import java.util.ArrayList;
import java.util.List;

public class CallContactPickActivity extends ContactMultiPickActivity implements PhoneContactClickListener, PickManager.OnCheckStatusUpdateListener {
    //电话里已选中的列表
    public static final String CHECKED_PHONE_CONTACTS = "checked_phone_contacts";
    //电话里不可选择的列表
    public static final String UNCHECKABLE_PHONE_CONTACTS = "unCheckable_phone_contacts";

    /**
     * Phone contacts already in the call, read from the intent and passed to PickManager as
     * uncheckable.
     */
    private ArrayList<PhoneContact> unCheckablePhoneContacts = new ArrayList<>();
    /**
     * Phone contacts restored from saved state and passed to PickManager as initially checked.
     */
    protected ArrayList<PhoneContact> checkedPhoneContacts = new ArrayList<>();
    protected ConferenceContactFragment pickFragment;

    private static Intent buildPickIntent(Context context, Class<? extends BasePickActivity> clazz,
                                          ArrayList<String> staffCheckedIds,
                                          ArrayList<String> staffUnCheckableIds,
                                          ArrayList<PhoneContact> phoneCheckedList,
                                          int maxLimit,
                                          int selfCheckFlag,
                                          int startFrom) {
        Intent intent = new Intent(context, clazz);
        intent.putExtra("initialCheckedIds", staffCheckedIds);
        intent.putExtra("uncheckableIds", staffUnCheckableIds);
        intent.putExtra("limit", maxLimit);
        intent.putExtra("selfCheckFlag", selfCheckFlag);
        // The caller's phone contacts travel under the uncheckable key, so contacts already added
        // reach PickManager as uncheckable.
        intent.putParcelableArrayListExtra(UNCHECKABLE_PHONE_CONTACTS, phoneCheckedList);
        intent.putExtra("from", startFrom);
        return intent;
    }

    public static void startCallContactPickActivityForResult(Activity activity, Class<? extends BasePickActivity> clazz, int requestCode,
                                                             ArrayList<String> staffCheckedIds,
                                                             ArrayList<String> staffUnCheckableIds,
                                                             ArrayList<PhoneContact> phoneContacts,
                                                             int maxLimit,
                                                             int selfCheckFlag, int from) {
        // Null lists become empty so that both the size arithmetic and the intent extras below
        // work.
        if (staffUnCheckableIds == null) {
            staffUnCheckableIds = new ArrayList<>();
        }
        if (phoneContacts == null) {
            phoneContacts = new ArrayList<>();
        }
        // The limit passed on is what remains after everyone already fixed. For example, a
        // maxLimit of 16 with 3 uncheckable staff and 2 phone contacts leaves 11 picks.
        Intent intent = buildPickIntent(activity, clazz, staffCheckedIds, staffUnCheckableIds,
                phoneContacts, maxLimit - staffUnCheckableIds.size() - phoneContacts.size(), selfCheckFlag, from);
        activity.startActivityForResult(intent, requestCode);
    }


    @Override
    protected Fragment onResolvePickFragment() {
        pickFragment = new ConferenceContactFragment();
        return pickFragment;
    }

    /**
     * The staff-only variant does nothing; confirmation is handled by the overload that also
     * receives phone contacts.
     */
    @Override
    protected void onClickConfirmButton(List<String> staffIds) {

    }

    @Override
    protected void onClickConfirmButton(List<String> staffIds, ArrayList<PhoneContact> phoneContacts) {
        Intent intent = new Intent(this, CallOpeningActivity.class);
        intent.putParcelableArrayListExtra(ExtraKeys.addPhoneContacts, phoneContacts);
        // The signed-in user is removed from the staff ids before they are passed on; List.remove
        // with a String removes only its first occurrence.
        staffIds.remove(AppSession.getInstance().getCurrentUser().getUserId());
        // Copied into an ArrayList because the string-list intent extra requires that type.
        intent.putStringArrayListExtra(ExtraKeys.addMembers, new ArrayList<>(staffIds));
        startActivity(intent);
        // Finishing takes the picker off the back stack once the call screen is started.
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the read in onCreate, so checked phone contacts survive recreation of the
        // activity.
        outState.putParcelableArrayList(CHECKED_PHONE_CONTACTS, checkedPhoneContacts);
    }

    @Override
    protected void updateCountView() {
        // The count covers staff and phone contacts together, since PickManager tracks both.
        int selected = PickManager.getInstance().getCheckedContactsAndPhones().size();
        countTextView.setText(getString(R.string.rce_selected_contacts_count, selected));
        updateCountEnable(selected);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Both lists are set before super.onCreate, so they are in place for any use during the
        // base class's creation, such as initPickManager.
        ArrayList<PhoneContact> temp = getIntent().getParcelableArrayListExtra(UNCHECKABLE_PHONE_CONTACTS);
        if (temp != null) {
            unCheckablePhoneContacts = temp;
        }
        if (savedInstanceState != null) {
            checkedPhoneContacts = savedInstanceState.getParcelableArrayList(CHECKED_PHONE_CONTACTS);
        }
        super.onCreate(savedInstanceState);
        PickManager.getInstance().registerOnCheckStatusUpdateListener(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PickManager.getInstance().unRegisterOnCheckStatusUpdateListener(this);
    }

    @Override
    protected void onPickSummaryViewClick() {
        // Request code 100 is matched in onActivityResult, where an OK result from the summary
        // list confirms the pick directly.
        startActivityForResult(new Intent(this, PickedParticipantListActivity.class), 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100 && resultCode == RESULT_OK) {
            onClickConfirmButton();
        }
    }

    @Override
    protected void initPickManager(ArrayList<String> staffCheckedIds, List<String> staffUnCheckableIds, int maxLimit) {
        // The phone lists are passed along with the staff lists, so PickManager holds both kinds
        // of selection under one limit value.
        PickManager.getInstance().startPick(staffCheckedIds, checkedPhoneContacts, staffUnCheckableIds, unCheckablePhoneContacts, maxLimit, getSelfCheckFlag(), true);
    }

    /**
     * 申请通讯录权限后，打开手机通讯录选择页
     */
    @Override
    public void onPhoneContactItemClick() {
        // The phone-book page opens only when the call reports the contacts permission as held;
        // otherwise this click ends here.
        if (!PermissionCheckUtil.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS})) {
            return;
        }
        PhoneContactFragment fragment = new PhoneContactFragment();
        // The fragment is added on top of the current picker with a back-stack entry, so Back
        // returns to the previous picker page.
        getSupportFragmentManager()
                .beginTransaction()
                .add(containerViewId, fragment)
                .addToBackStack("phoneContactPickFragment")
                .commit();
    }

    @Override
    public void onCheckStatusUpdate(String itemId) {
        updateCountView();
    }

    @Override
    public void onPickStaffOverMaxLimit(int maxLimit) {
        Toast.makeText(this, getString(R.string.rce_conference_call_maximum), Toast.LENGTH_SHORT).show();
    }
}
