/*
 * Builds the conference contact picker's list, adding a phone-contact entry row and a divider
 * ahead of the inherited picker rows, but only when conference calls are enabled for the current
 * user's type. The entry row gets its own view holder, which carries no data and only forwards
 * taps to a PhoneContactClickListener. That listener is handed to each holder when the holder is
 * created, so it has to be set on the adapter before the list first lays out its rows.
 */
package com.mivinia.shougangtong.kit.ui.call.conference;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rongcloud.contactx.common.viewHolder.BaseItemViewHolder;
import cn.rongcloud.contactx.common.viewHolder.ItemWrapper;
import cn.rongcloud.picker.portal.ContactMultiPickAdapter;
import cn.rongcloud.picker.portal.ContactMultiPickFragment;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.lib.AppSession;
import com.mivinia.shougangtong.lib.config.FeatureConfigManager;
import com.mivinia.shougangtong.lib.model.UserType;

import java.util.ArrayList;
import java.util.List;

public class ConferenceContactAdapter extends ContactMultiPickAdapter {

    /**
     * Copied into each PhoneContactHeaderViewHolder in onCreateViewHolder; changing it later does
     * not reach holders that already exist.
     */
    private PhoneContactClickListener listener;

    public ConferenceContactAdapter(ContactMultiPickFragment contactPickFragment) {
        super(contactPickFragment);
    }

    public void setListener(PhoneContactClickListener listener) {
        this.listener = listener;
    }

    /**
     * Supplies the adapter's own starting items. Each ItemWrapper carries a layout id and no data,
     * and that layout id comes back as the viewType that onCreateViewHolder compares against.
     */
    @Override
    protected List<ItemWrapper> init() {
        List<ItemWrapper> items = new ArrayList<>();
        AppSession session = AppSession.getInstance();
        boolean isEnabled;
        // Staff and any other user type read different feature switches; only UserType.STAFF takes
        // the staff switch.
        if (session.getCurrentUser().getUserType().equals(UserType.STAFF)) {
            isEnabled = FeatureConfigManager.getInstance().conferenceCallEnableAsStaff();
        } else {
            isEnabled = FeatureConfigManager.getInstance().conferenceCallEnableAsVisitor();
        }
        // When the switch is off the list is empty, so no phone-contact row or divider is shown at
        // all.
        if (isEnabled) {
            items.add(new ItemWrapper(R.layout.rce_phone_contact_item, null));
            items.add(new ItemWrapper(R.layout.rce_item_divider_20, null));
        }
        return items;
    }

    @Override
    public void onBindViewHolder(BaseItemViewHolder holder, int position) {
        // The header row has no data, so update(null) is all it needs; any other holder goes to
        // the inherited binding.
        if (holder instanceof PhoneContactHeaderViewHolder) {
            PhoneContactHeaderViewHolder viewHolder = (PhoneContactHeaderViewHolder) holder;
            viewHolder.update(null);
        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    @Override
    public BaseItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == R.layout.rce_phone_contact_item) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rce_phone_contact_item, parent, false);
            PhoneContactHeaderViewHolder holder = new PhoneContactHeaderViewHolder(v);
            // If the listener is still null here, taps on this row do nothing, because the click
            // handler checks for null.
            holder.setListener(listener);
            // isShowWaterMark and context are inherited; with a watermark shown, a transparent
            // hover selector keeps the watermark visible behind the row.
            if (isShowWaterMark) {
                holder.itemView.setBackground(context.getResources().getDrawable(R.drawable.rce_selector_item_hover_transparent));
            }
            return holder;
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    private static class PhoneContactHeaderViewHolder extends BaseItemViewHolder<String> {

        private PhoneContactClickListener listener;

        public PhoneContactHeaderViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPhoneContactItemClick();
                    }
                }
            });
        }

        public void setListener(PhoneContactClickListener listener) {
            this.listener = listener;
        }


        @Override
        public void update(String phoneContact) {

        }
    }
}
