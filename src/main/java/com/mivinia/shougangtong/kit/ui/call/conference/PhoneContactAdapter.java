/*
 * Shows device phone contacts as a checkable list grouped under letter headers. The constructor
 * walks the already-sorted contacts once and marks each row that starts a new sort key, so a
 * header is drawn only above the first row of each letter. On binding, each row's checkbox image
 * comes from the shared PickManager's checked and uncheckable sets, and rows whose number is not a
 * mobile number are dimmed and disabled. Taps find their contact through the position stored in
 * the row's tag and go to the OnPhoneContactClickListener.
 */
package com.mivinia.shougangtong.kit.ui.call.conference;

import android.content.ContentUris;
import android.content.Context;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.rongcloud.picker.PickManager;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.lib.conference.model.PhoneContact;

import io.rong.imkit.widget.AsyncImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneContactAdapter extends RecyclerView.Adapter<PhoneContactAdapter.PhoneContactViewHolder> implements View.OnClickListener {


    /**
     * Matches the whole number: an optional +86 or 86 prefix, a three-digit prefix from the listed
     * ranges, then exactly eight more digits. For example, "13812345678" passes because 138 fits
     * 13[0-9], followed by 12345678.
     */
    private static final Pattern MOBILE_PATTERN = Pattern.compile("^((\\+86)|(86))?(13[0-9]|14[579]|15[0-3,5-9]|16[6]|17[0135678]|18[0-9]|19[89])\\d{8}");
    private List<PhoneContactItem> items;
    private Context context;

    private OnPhoneContactClickListener clickListener;

    public PhoneContactAdapter(Context context, List<PhoneContact> contactList, OnPhoneContactClickListener clickListener) {
        items = new ArrayList<>();
        this.context = context;
        this.clickListener = clickListener;
        // The sentinel is longer than one character, so it never equals a one-character sort key,
        // and the first contact always opens a letter group.
        String latestLetter = "Empty";
        for (PhoneContact contact : contactList) {
            // Grouping only works if contactList is already ordered by sort key; given A, A, B the
            // flags come out true, false, true.
            String tempLetter = contact.getSortKey().toUpperCase();
            items.add(new PhoneContactItem(contact, !latestLetter.equals(tempLetter)));
            latestLetter = tempLetter;
        }
    }

    @Override
    public PhoneContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rce_item_phone_contact, parent, false);
        PhoneContactViewHolder vh = new PhoneContactViewHolder(v);
        vh.contactLayout.setOnClickListener(this);
        return vh;
    }

    @Override
    public void onBindViewHolder(PhoneContactViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public void bindItem(PhoneContactViewHolder holder, int position) {
        // The position stored here is what onClick reads back, so it must be refreshed on every
        // bind as holders are reused.
        holder.contactLayout.setTag(position);
        PhoneContact contact = items.get(position).getContact();
        // Visibility is set on both branches because a recycled holder may still show the header
        // from its previous row.
        if (items.get(position).isFirstOfLetter()) {
            holder.firstCharLayout.setVisibility(View.VISIBLE);
            holder.firstCharView.setText(contact.getSortKey());
        } else {
            holder.firstCharLayout.setVisibility(View.GONE);
        }

        if (contact != null) {
            holder.nameView.setText(contact.getDisplayName());
            holder.phoneView.setText(contact.getPhoneNumber());
            // With no photo, the avatar is drawn from the number and name; otherwise it loads from
            // the contact's content URI built from its contact id.
            if (TextUtils.isEmpty(contact.getPhotoUri())) {
                holder.portraitView.setAvatar(contact.getPhoneNumber(), contact.getDisplayName(), R.drawable.rce_default_portrait);
            } else {
                holder.portraitView.setAvatar(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contact.getContactId()));
            }
            updateCheckbox(holder.checkBox, contact);
            updateItemState(holder, contact);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onClick(View v) {
        // The tag is set in bindItem, so this always refers to the position the row was last bound
        // to.
        int position = (Integer) v.getTag();
        clickListener.onPhoneContactClick(items.get(position).getContact());
    }

    /**
     * 除移动电话外所有标记为未知               ^((\+86)|(86))?(13[0-9]|14[579]|15[0-3,5-9]|16[6]|17[0135678]|18[0-9]|19[89])\d{8}
     */
    private void updateItemState(PhoneContactViewHolder holder, PhoneContact contact) {
        // Both branches set every property, so a recycled holder never keeps the faded state of
        // its previous contact.
        if (!isMobileNumber(contact.getPhoneNumber())) {
            holder.contactLayout.setEnabled(false);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                holder.portraitView.setAlpha(127);
            } else {
                holder.portraitView.setImageAlpha(127);
            }
            holder.nameView.setAlpha(0.5f);
            holder.phoneView.setAlpha(0.5f);
        } else {
            holder.contactLayout.setEnabled(true);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                holder.portraitView.setAlpha(255);
            } else {
                holder.portraitView.setImageAlpha(255);
            }
            holder.nameView.setAlpha(1f);
            holder.phoneView.setAlpha(1f);
        }
    }

    /**
     * Empty or null input is rejected before matching; matches() needs the entire string to fit
     * the pattern, so trailing characters make it fail.
     */
    public static boolean isMobileNumber(String mobile) {
        if (TextUtils.isEmpty(mobile)) {
            return false;
        }
        Matcher m = MOBILE_PATTERN.matcher(mobile);

        return m.matches();
    }

    /**
     * The uncheckable check runs last, so the gray filled box wins even for a contact that is also
     * in the checked set.
     */
    private void updateCheckbox(ImageView checkBox, PhoneContact contact) {
        if (PickManager.getInstance().getCheckedPhoneContacts().contains(contact)) {
            checkBox.setImageResource(R.drawable.rce_ic_checkbox_full);
        } else {
            checkBox.setImageResource(R.drawable.rce_ic_checkbox_none);
        }
        if (PickManager.getInstance().getUncheckablePhoneContacts().contains(contact)) {
            checkBox.setImageResource(R.drawable.rce_ic_checkbox_full_gray);
        }
    }

    /**
     * Returns the first row whose upper-cased sort key equals the letter, or 0 when none does, so
     * an unused letter scrolls to the top.
     */
    public int indexOfLetter(String letter) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getContact().getSortKey().toUpperCase().equals(letter)) {
                return i;
            }
        }
        return 0;
    }

    public static class PhoneContactViewHolder extends RecyclerView.ViewHolder {
        AsyncImageView portraitView;
        TextView nameView;
        TextView phoneView;
        ImageView checkBox;
        LinearLayout firstCharLayout;
        TextView firstCharView;
        LinearLayout contactLayout;

        public PhoneContactViewHolder(View v) {
            super(v);
            checkBox = v.findViewById(R.id.rce_checkbox);
            portraitView = v.findViewById(R.id.rce_user_portrait);
            nameView = v.findViewById(R.id.rce_user_name);
            phoneView = v.findViewById(R.id.rce_user_phone);
            firstCharLayout = v.findViewById(R.id.ll_conference_firstchar);
            firstCharView = v.findViewById(R.id.tv_conference_char);
            contactLayout = v.findViewById(R.id.layout_phone_contact);
        }
    }

    /**
     * Pairs a contact with whether it opens its letter group; the flag is fixed at construction,
     * so the list has to be rebuilt if order changes.
     */
    public static class PhoneContactItem {
        private PhoneContact contact;
        private boolean firstOfLetter;

        public PhoneContactItem(PhoneContact contact, boolean firstOfLetter) {
            this.contact = contact;
            this.firstOfLetter = firstOfLetter;
        }

        public boolean isFirstOfLetter() {
            return firstOfLetter;
        }

        public PhoneContact getContact() {
            return contact;
        }
    }

    interface OnPhoneContactClickListener {
        void onPhoneContactClick(PhoneContact contact);
    }
}
