/*
 * Binds conference participants to grid cells, showing each one's name, avatar and call status.
 * One special entry, whose user id equals ExtraKeys.addMembers, acts as the add-members button.
 * Internal participants are looked up through StaffManager and external ones through the shared
 * contact list, with a CallLogManager query as fallback. These lookups finish later, so each
 * holder remembers the participant it was bound to and stale results are dropped.
 * refreshParticipant copies a new status onto the stored entry and rebinds only that cell, while
 * add, remove and setParticipants rebuild the grid through notifyDataSetChanged.
 */
package com.mivinia.shougangtong.kit.ui.call.conference;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.util.ExtraKeys;
import com.mivinia.shougangtong.lib.AppSession;
import com.mivinia.shougangtong.lib.CallLogManager;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.StaffManager;
import com.mivinia.shougangtong.lib.conference.ConferenceCallParticipantType;
import com.mivinia.shougangtong.lib.conference.model.ConferenceCallParticipantStatus;
import com.mivinia.shougangtong.lib.conference.model.ConferenceCallParticipantStatusInfo;
import com.mivinia.shougangtong.lib.conference.model.PhoneContact;
import com.mivinia.shougangtong.lib.model.StaffInfo;
import com.mivinia.shougangtong.lib.utils.PortraitGenerator;

import io.rong.imkit.widget.AsyncImageView;

import java.util.ArrayList;
import java.util.List;

public class ConferenceParticipantAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference, not copied, so addParticipant, removeParticipant and updateStatus change
     * the caller's list.
     */
    private List<ConferenceCallParticipantStatusInfo> participants;
    /**
     * Also shared with the caller; numbers found by the call-log query are appended here so later
     * binds find them directly.
     */
    private List<PhoneContact> contacts;
    /**
     * Numbers the call-log query found no contact for, so rebinding those cells shows the bare
     * number without querying again.
     */
    private List<String> unmatchedNumbers;


    public ConferenceParticipantAdapter(Context context, List<ConferenceCallParticipantStatusInfo> participants, List<PhoneContact> contacts) {
        this.context = context;
        this.participants = participants;
        this.contacts = contacts;
        unmatchedNumbers = new ArrayList<>();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ParticipantViewHolder holder;
        if (convertView == null) {
            holder = new ParticipantViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.rce_item_conference_call_participant, null);
            holder.avatar = (AsyncImageView) convertView.findViewById(R.id.iv_call_conference_participant);
            holder.name = (TextView) convertView.findViewById(R.id.tv_conference_participant);
            holder.status = (TextView) convertView.findViewById(R.id.tv_call_conference_participant_status);
            holder.muteIcon = (ImageView) convertView.findViewById(R.id.iv_conference_avatar_mute);
            convertView.setTag(holder);
        } else {
            holder = (ParticipantViewHolder) convertView.getTag();
        }
        final ConferenceCallParticipantStatusInfo boundParticipant = participants.get(position);
        // Stamped before any lookup starts. Callbacks compare it with the participant they
        // captured and do nothing if this recycled view now shows someone else.
        holder.participant = boundParticipant;
        if (ExtraKeys.addMembers.equals(getNumber(position))) {
            holder.avatar.setVisibility(View.VISIBLE);
            holder.status.setVisibility(View.GONE);
            holder.muteIcon.setVisibility(View.GONE);
            // The add entry is one of the list's items, so the free slots are 15 minus the other
            // entries: with 4 items, 3 are participants and 12 remain. At 16 items the list is
            // full and the disabled icon is shown.
            holder.name.setText(context.getString(R.string.rce_conference_can_select_person, 15 - (participants.size() - 1)));
            if (participants.size() == 16)
                holder.avatar.setImageResource(R.drawable.rce_ic_conference_call_add_disable);
            else
                holder.avatar.setImageResource(R.drawable.rce_ic_conference_call_add_default);
        } else {
            // Internal participants are keyed by user id and resolved asynchronously; the name and
            // avatar keep what this view last showed until the staff record arrives.
            if (getParticipantType(position).equals(ConferenceCallParticipantType.INTERNAL)) {
                StaffManager.getInstance().getStaffWithDepartment(getNumber(position), new SimpleResultCallback<StaffInfo>() {
                    @Override
                    public void onSuccessOnUiThread(StaffInfo userInfo) {
                        if (holder.participant != boundParticipant) {
                            return;
                        }
                        // The current user is labelled with the "me" string instead of their own
                        // name.
                        if (AppSession.getInstance().getCurrentUserId().equals(userInfo.getUserId())) {
                            holder.name.setText(context.getString(R.string.rce_conference_me));
                        } else {
                            holder.name.setText(userInfo.getName());
                        }
                        String portraitUri = PortraitGenerator.getStaffPortraitUri(userInfo);
                        // Without a portrait URI the avatar is built from id and name; otherwise
                        // the URI is used, with the default portrait as the fallback image.
                        if (TextUtils.isEmpty(portraitUri)) {
                            holder.avatar.setAvatar(userInfo.getUserId(), userInfo.getName(), R.drawable.rce_default_portrait);
                        } else {
                            holder.avatar.setAvatar(portraitUri, userInfo.getName(), userInfo.getUserId(), R.drawable.rce_default_portrait);
                        }
                    }
                });
            } else {
                // External participants carry their phone number in the display name. A known
                // contact binds at once; otherwise the number is queried, unless an earlier query
                // already found nothing.
                PhoneContact contact = findContact(participants.get(position).getDisplayName());
                if (contact != null) {
                    bindContact(holder, contact);
                } else {
                    final String number = participants.get(position).getDisplayName();
                    if (!unmatchedNumbers.contains(number)) {
                        CallLogManager.getInstance().queryContactByNumber(number, new SimpleResultCallback<PhoneContact>() {
                            @Override
                            public void onSuccessOnUiThread(PhoneContact contact) {
                                if (contact != null) {
                                    // A found contact is cached in the shared list, and the cell
                                    // is rebound only if it still shows the same participant.
                                    contacts.add(contact);
                                    if (holder.participant == boundParticipant)
                                        bindContact(holder, contact);
                                } else {
                                    unmatchedNumbers.add(number);
                                    if (holder.participant == boundParticipant)
                                        bindNumber(holder, number);
                                }
                            }
                        });
                    } else {
                        bindNumber(holder, number);
                    }
                }
            }
            // These visibilities are reset on every bind because a recycled view may come from the
            // add entry, which hid the status and mute views.
            holder.status.setVisibility(View.VISIBLE);
            holder.avatar.setVisibility(View.VISIBLE);
            holder.muteIcon.setVisibility(View.GONE);
            ConferenceCallParticipantStatus status = participants.get(position).getStatus();
            // Dialing and ringing show one text, denial and hang-up another, and busy, unanswered,
            // out of service and powered off all show the no-answer text. Connected hides the
            // status, and mute swaps it for the mute icon. Any other status leaves the status text
            // as this view last had it.
            if (status.equals(ConferenceCallParticipantStatus.DIALING) || status.equals(ConferenceCallParticipantStatus.RINGING)) {
                holder.status.setText(context.getString(R.string.rce_conference_dialing));
            } else if (status.equals(ConferenceCallParticipantStatus.CONNECTED)) {
                holder.status.setVisibility(View.GONE);
                holder.avatar.setVisibility(View.VISIBLE);
            } else if (status.equals(ConferenceCallParticipantStatus.DENIED) || status.equals(ConferenceCallParticipantStatus.HANG_UP)) {
                holder.status.setText(context.getString(R.string.rce_conference_hang_up));
            } else if (status.equals(ConferenceCallParticipantStatus.BUSY) || status.equals(ConferenceCallParticipantStatus.NOT_ANSWERED) || status.equals(ConferenceCallParticipantStatus.OUT_OF_SERVICE) || status.equals(ConferenceCallParticipantStatus.POWER_OFF)) {

                holder.status.setText(context.getString(R.string.rce_conference_no_answer));

            } else if (status.equals(ConferenceCallParticipantStatus.MUTE)) {
                holder.status.setVisibility(View.GONE);
                holder.muteIcon.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    /**
     * Copies the incoming status onto the first entry isSameParticipant matches and returns the
     * index the loop stopped at; the counter starts at -1, so the first entry is index 0.
     */
    private int updateStatus(ConferenceCallParticipantStatusInfo participant) {
        int position=-1;
        for (ConferenceCallParticipantStatusInfo p:participants){
            position++;
            if (isSameParticipant(participant,p)){
                p.setStatus(participant.getStatus());
                break;
            }
        }
        return position;
    }

    public void removeParticipant(ConferenceCallParticipantStatusInfo participant){
        // Breaks right after removing, so the for-each iterator is never advanced over the
        // modified list.
        for (ConferenceCallParticipantStatusInfo p:participants){
            if (isSameParticipant(participant,p)){
                participants.remove(p);
                notifyDataSetChanged();
                break;
            }
        }
    }

    public void addParticipant(ConferenceCallParticipantStatusInfo participant){
        participants.add(participant);
        notifyDataSetChanged();
    }


    private class ParticipantViewHolder {
        ConferenceCallParticipantStatusInfo participant;
        ImageView muteIcon;
        AsyncImageView avatar;
        TextView name;
        TextView status;
    }

    private String getNumber(int position) {
        return participants.get(position).getUserId();
    }

    public void setParticipants(List<ConferenceCallParticipantStatusInfo> participants) {
        this.participants = participants;
        notifyDataSetChanged();
    }

    /**
     * Rebinds only one cell. A visible position maps to a child by its offset from the first
     * visible position, for example position 7 with first visible 5 is child 2. A position off
     * screen is bound into a new view that is not attached to the grid.
     */
    public void refreshParticipant(ConferenceCallParticipantStatusInfo participant, GridView parent) {
        int position=updateStatus(participant);
        if (position!=-1){
            int first=parent.getFirstVisiblePosition();
            int last=parent.getLastVisiblePosition();
            if (position>=first&&position<=last){
                View convertView=parent.getChildAt(position-first);
                getView(position,convertView,parent);
            }else {
                getView(position,null,parent);
            }
        }
    }

    /**
     * Entries match when their types agree and either the user ids are equal with i2's non-null,
     * or the display names are equal with i2's non-null.
     */
    private boolean isSameParticipant(ConferenceCallParticipantStatusInfo i1, ConferenceCallParticipantStatusInfo i2) {
        if (i2.getType().equals(i1.getType()) && ((i2.getUserId()!=null&&i2.getUserId().equals(i1.getUserId()))||(i2.getDisplayName()!=null&&i2.getDisplayName().equals(i1.getDisplayName()))))
            return true;
        return false;
    }

    private ConferenceCallParticipantType getParticipantType(int position) {
        return participants.get(position).getType();
    }

    private PhoneContact findContact(String number) {
        if (contacts != null) {
            for (PhoneContact contact : contacts) {
                // Exact string comparison, so the same number written with different spacing or
                // prefixes does not match.
                if (contact.getPhoneNumber().equals(number))
                    return contact;
            }
        }
        return null;
    }

    private void bindContact(ParticipantViewHolder holder, PhoneContact contact) {
        holder.name.setText(contact.getDisplayName());
        holder.avatar.setAvatar(getContactUri(contact).getPath());
    }

    private void bindNumber(ParticipantViewHolder holder, String number) {
        holder.name.setText(number);
        holder.avatar.setAvatar(number, number, R.drawable.rce_default_portrait);
    }

    /**
     * Contacts without a photo get a portrait URI generated from name and number; contacts with
     * one get the system contact URI for their id.
     */
    private Uri getContactUri(PhoneContact contact) {
        if (TextUtils.isEmpty(contact.getPhotoUri())) {
            return Uri.parse(PortraitGenerator.getPortraitUri(contact.getDisplayName(), contact.getPhoneNumber()));
        } else {
            return ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contact.getContactId());
        }
    }


}
