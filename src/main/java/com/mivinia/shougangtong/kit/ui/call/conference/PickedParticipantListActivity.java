/*
 * Reviews the selected conference participants and lets the user remove them before confirming.
 * The list is rebuilt from PickManager on every resume, with staff first and then phone contacts
 * that are not staff. Removing a row unchecks it in PickManager, refreshes the count in the title,
 * and drops the row locally. The confirm button ends the screen with RESULT_OK, while back or the
 * back arrow ends it with RESULT_CANCELED.
 */
package com.mivinia.shougangtong.kit.ui.call.conference;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.rongcloud.picker.PickManager;
import cn.rongcloud.picker.search.PickedRemoveStaffSearchModule;
import cn.rongcloud.searchx.SimpleSearchActivity;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.BaseActivity;
import com.mivinia.shougangtong.lib.OrganizationTask;
import com.mivinia.shougangtong.lib.conference.model.PhoneContact;
import com.mivinia.shougangtong.lib.model.StaffInfo;

import java.util.ArrayList;
import java.util.List;

public class PickedParticipantListActivity extends BaseActivity implements ParticipantAdapter.RemoveListener, View.OnClickListener, PickManager.OnCheckStatusUpdateListener {

    private TextView confirmButton;
    private ParticipantAdapter participantAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_contactx_check_list_fragment);

        // init list view
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        participantAdapter = new ParticipantAdapter();
        participantAdapter.setRemoveListener(this);
        recyclerView.setAdapter(participantAdapter);

        PickManager.getInstance().registerOnCheckStatusUpdateListener(this);

        // updateActionBar uses confirmButton, which onCreateActionBar creates, so it must run only
        // after the action bar has been set up.
        updateActionBar();
    }

    @Override
    public void onCreateActionBar(ActionBarController actionBar) {
        super.onCreateActionBar(actionBar);

        // The default option button is hidden, and the confirm text view is added directly to the
        // action bar layout, aligned right and centered vertically.
        actionBar.setOptionVisible(View.GONE);

        RelativeLayout layout = findViewById(R.id.rl_actionbar);
        confirmButton = new TextView(this);
        confirmButton.setOnClickListener(this);
        confirmButton.setText(R.string.rce_confirm);
        confirmButton.setTextColor(getResources().getColor(R.color.color_primary));

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.rightMargin = (int) getResources().getDimension(R.dimen.rce_dimen_size_14);
        layout.addView(confirmButton, params);
    }

    private void updateActionBar() {
        // The count includes both staff and phone contacts, so the title shows the total picked,
        // for example 3 for two staff and one phone contact.
        int count = PickManager.getInstance().getCheckedContactsAndPhones().size();

        // With nothing picked, the confirm button stops taking clicks and is grayed out.
        if (count == 0) {
            confirmButton.setClickable(false);
            confirmButton.setTextColor(getResources().getColor(R.color.color_gray_text));
        }

        String title = String.format(getString(R.string.rce_selected_contacts_count), count);
        actionBar.setTitle(title);
    }

    /**
     * Reloading on resume picks up removals made in the search screen opened from onOptionClick.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadConferenceParticipants();
    }

    public void loadConferenceParticipants() {
        List<ParticipantAdapter.ParticipantItem> participantItems = new ArrayList<>();
        // The checked staff ids are copied into a new list before the staff records are looked up.
        List<String> staffIds = new ArrayList<>(PickManager.getInstance().getCheckedStaffIds());
        List<StaffInfo> staffs = OrganizationTask.getInstance().getStaffInfosWithPaths(staffIds);
        List<PhoneContact> localContacts = PickManager.getInstance().getCheckedContaceExcludeStaff();
        for (StaffInfo staffInfo : staffs) {
            ParticipantAdapter.ParticipantItem<Object> participantItem = new ParticipantAdapter.ParticipantItem<>();
            participantItem.value = staffInfo;
            participantItems.add(participantItem);
        }
        for (PhoneContact contact : localContacts) {
            ParticipantAdapter.ParticipantItem<Object> participantItem = new ParticipantAdapter.ParticipantItem<>();
            participantItem.value = contact;
            participantItems.add(participantItem);
        }
        participantAdapter.setItems(participantItems);
        participantAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRemoveParticipantButtonClick(ParticipantAdapter.ParticipantItem item) {
        Object value = item.value;
        if (value instanceof StaffInfo) {
            StaffInfo staffInfo = (StaffInfo) value;
            PickManager.getInstance().checkStaff(staffInfo.getUserId(), false);
        } else {
            PhoneContact contact = (PhoneContact) value;
            PickManager.getInstance().toCheckPhoneContact(contact, false);
        }
        // The title is updated here directly, and the row is removed from the adapter without
        // reloading the whole list.
        updateActionBar();
        participantAdapter.removeItem(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PickManager.getInstance().unRegisterOnCheckStatusUpdateListener(this);
    }

    @Override
    public void onCheckStatusUpdate(String staffId) {
        updateActionBar();
    }

    @Override
    public void onClick(View v) {
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onBackClick() {
        cancelAndFinish();
        super.onBackClick();
    }

    @Override
    public void onBackPressed() {
        cancelAndFinish();
        super.onBackPressed();
    }

    /**
     * Sets RESULT_CANCELED and finishes before the superclass handles back, so the caller sees a
     * cancel.
     */
    private void cancelAndFinish() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public void onOptionClick() {
        SimpleSearchActivity.startSearchActivity(this, PickedRemoveStaffSearchModule.class);
    }
}
