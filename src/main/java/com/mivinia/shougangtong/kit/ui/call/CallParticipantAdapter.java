/*
 * Binds the participant grid of a conference setup screen, drawing each ConferenceItem by its
 * type: 1 is the add tile, 2 the remove tile, 3 a staff member and 4 a phone contact. Staff names
 * and portraits come asynchronously from StaffManager, so each ViewHolder records the item it was
 * last bound to and drops late results for a recycled row. Phone contacts are resolved by matching
 * their number against the phoneContacts list given to the constructor. setEditable turns on
 * delete badges for removable rows, and taps on those badges go to the OnDeleteClickListener.
 */
package com.mivinia.shougangtong.kit.ui.call;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.call.conference.ConferenceItem;
import com.mivinia.shougangtong.lib.AppSession;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.StaffManager;
import com.mivinia.shougangtong.lib.conference.model.PhoneContact;
import com.mivinia.shougangtong.lib.model.StaffInfo;

import io.rong.imkit.widget.AsyncImageView;

import java.util.Iterator;
import java.util.List;

public class CallParticipantAdapter extends BaseAdapter {
    private Context context;
    private List<ConferenceItem> participants;
    private List<PhoneContact> phoneContacts;
    /**
     * When true, bound staff and phone rows show a delete badge; it changes only through
     * setEditable, which also redraws the list.
     */
    private boolean editable = false;
    private OnDeleteClickListener deleteListener;

    public CallParticipantAdapter(Context context, List<ConferenceItem> participants, List<PhoneContact> phoneContacts, OnDeleteClickListener deleteListener) {
        this.context = context;
        this.participants = participants;
        this.phoneContacts = phoneContacts;
        this.deleteListener = deleteListener;
    }

    @Override
    public int getCount() {
        return participants.size();
    }

    @Override
    public Object getItem(int position) {
        return participants.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.rce_item_conference_opening, null);
            holder.avatarView = convertView.findViewById(R.id.iv_conference_opening_avatar);
            holder.nameView = convertView.findViewById(R.id.tv_conference_opening_name);
            holder.deleteView = convertView.findViewById(R.id.iv_conference_opening_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Rows are recycled, so the delete badge is hidden first. Only the branches below that
        // allow deletion show it again, including the asynchronous staff callback.
        holder.deleteView.setVisibility(View.GONE);
        ConferenceItem item = participants.get(position);
        // Recorded so the staff lookup callback can tell whether this holder still shows the same
        // item when the result arrives.
        holder.boundItem = item;
        if (item.getType() == 1) {
            // the list also holds the add and remove items
            holder.nameView.setText(context.getString(R.string.rce_conference_can_select_person, (16 - (participants.size() - 2))));
            // 18 items is 16 participants plus both control tiles, the limit, so the add icon is
            // drawn disabled.
            if (participants.size() == 18) {
                holder.avatarView.setImageResource(R.drawable.rce_ic_conference_call_add_disable);
            } else {
                holder.avatarView.setImageResource(R.drawable.rce_ic_conference_call_add_default);
            }
        } else if (item.getType() == 2) {
            holder.nameView.setText(context.getString(R.string.rce_conference_remove));
            // With 4 or fewer items there are at most 2 participants, so the remove tile is drawn
            // in its pressed image and made non-clickable.
            if (participants.size() <= 4) {
                holder.avatarView.setClickable(false);
                holder.avatarView.setImageResource(R.drawable.rce_ic_conference_call_remove_pressed);
            } else {
                holder.avatarView.setImageResource(R.drawable.rce_ic_conference_call_remove);
            }
        } else if (item.getType() == 4) {//电话联系人
            PhoneContact phoneContact;
            // The first phone contact whose number equals the item's number supplies the name and
            // avatar, and the loop stops there.
            for (PhoneContact phoneContact1 : phoneContacts) {
                if (phoneContact1.getPhoneNumber().equals(item.getPhoneNumber())) {
                    phoneContact = phoneContact1;
                    holder.nameView.setText(phoneContact.getDisplayName());
                    // With no photo URI the avatar is generated from the number and display name;
                    // otherwise it loads from the system contacts entry for the contact's id.
                    if (TextUtils.isEmpty(phoneContact.getPhotoUri())) {
                        holder.avatarView.setAvatar(phoneContact.getPhoneNumber(), phoneContact.getDisplayName(), R.drawable.rce_default_portrait);
                    } else {
                        holder.avatarView.setAvatar(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, phoneContact.getContactId()));
                    }
                    if (editable) {
                        holder.deleteView.setVisibility(View.VISIBLE);
                        holder.deleteView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (deleteListener != null) {
                                    deleteListener.onDeleteClick(item);
                                }
                            }
                        });
                    }
                    break;
                }
            }

        } else if (item.getType() == 3) {
            // The result comes back later on the UI thread, and by then this recycled view may
            // show a different item.
            StaffManager.getInstance().getStaffWithDepartment(item.getUserId(), new SimpleResultCallback<StaffInfo>() {
                @Override
                public void onSuccessOnUiThread(StaffInfo handleToUser) {
                    // Comparing identity with the holder's current item discards results for a row
                    // that has since been rebound; otherwise a slow lookup could overwrite another
                    // participant's name and avatar.
                    if (holder.boundItem != item) {
                        return;
                    }
                    // The signed-in user gets the "me" label and never a delete badge. Every other
                    // staff row shows the fetched name and, in edit mode, the badge.
                    if (AppSession.getInstance().getCurrentUserId().equals(item.getUserId())) {
                        holder.nameView.setText(context.getString(R.string.rce_conference_me));
                    } else {
                        holder.nameView.setText(handleToUser.getName());
                        if (editable) {
                            holder.deleteView.setVisibility(View.VISIBLE);
                            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (deleteListener != null) {
                                        deleteListener.onDeleteClick(item);
                                    }
                                }
                            });
                        }
                    }
                    // An empty portrait URL falls back to a generated avatar keyed on the user id
                    // and name.
                    String photoUrl = handleToUser.getPortraitUrl();
                    if (TextUtils.isEmpty(photoUrl)) {
                        holder.avatarView.setAvatar(handleToUser.getUserId(), handleToUser.getName(), R.drawable.rce_default_portrait);
                    } else {
                        holder.avatarView.setAvatar(Uri.parse(photoUrl));
                    }
                }
            });

        }
        return convertView;
    }

    public boolean isEditable() {
        return editable;
    }

    /**
     * notifyDataSetChanged makes every visible row rebind, so badges appear or disappear at once.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
        notifyDataSetChanged();
    }

    private class ViewHolder {
        AsyncImageView avatarView;
        TextView nameView;
        ImageView deleteView;
        ConferenceItem boundItem;

    }

    /**
     * Receives the ConferenceItem whose delete badge was tapped; the adapter itself does not
     * remove the item from its list.
     */
    interface OnDeleteClickListener {
        void onDeleteClick(ConferenceItem item);
    }
}
