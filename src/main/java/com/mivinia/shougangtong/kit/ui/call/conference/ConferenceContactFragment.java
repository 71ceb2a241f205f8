/*
 * Picks contacts for a conference call, using ConferenceContactAdapter and connecting its
 * phone-contact row to the host activity.
 */
package com.mivinia.shougangtong.kit.ui.call.conference;

import cn.rongcloud.contactx.portal.BaseContactAdapter;
import cn.rongcloud.picker.portal.ContactMultiPickFragment;

public class ConferenceContactFragment extends ContactMultiPickFragment {
    @Override
    protected BaseContactAdapter onResolveAdapter() {
        ConferenceContactAdapter adapter = new ConferenceContactAdapter(this);
        // The host must be a CallContactPickActivity or the cast throws; if the fragment is
        // detached, getActivity() is null and the phone-contact row gets no listener.
        CallContactPickActivity callContactPickActivity = (CallContactPickActivity) getActivity();
        if (callContactPickActivity != null) {
            adapter.setListener(callContactPickActivity);
        }

        // The fragment itself handles staff checks and the organization, other-company and friend
        // rows, as the inherited picker's rows expect.
        adapter.setCheckStaffListener(this);
        adapter.setOnOrganizationItemClickListener(this);
        adapter.setOnOtherCompanyItemClickListener(this);
        adapter.setOnMyFriendItemClickListener(this);

        return adapter;
    }
}
