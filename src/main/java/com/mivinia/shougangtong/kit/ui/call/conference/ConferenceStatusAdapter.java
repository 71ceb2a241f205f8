/*
 * Keeps a time-ordered log of participant status changes and renders each entry as its time
 * followed by a sentence naming the participant and what happened. addStatus checks each new event
 * against the newest entry for the same participant. A repeat of the current status is dropped,
 * and a CONNECTED event is dropped after an unmute or recorded as UN_MUTE after a mute. Rows for
 * internal participants get their names from StaffManager asynchronously, while external rows use
 * a matching contact's name or the raw display name.
 */
package com.mivinia.shougangtong.kit.ui.call.conference;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.StaffManager;
import com.mivinia.shougangtong.lib.conference.ConferenceCallParticipantType;
import com.mivinia.shougangtong.lib.conference.model.ConferenceCallParticipantStatus;
import com.mivinia.shougangtong.lib.conference.model.ConferenceCallParticipantStatusInfo;
import com.mivinia.shougangtong.lib.conference.model.PhoneContact;
import com.mivinia.shougangtong.lib.model.StaffInfo;
import com.mivinia.shougangtong.lib.utils.DateUtils3;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

public class ConferenceStatusAdapter extends BaseAdapter {

    private Context context;
    /**
     * Oldest entry first; the helpers walk it with descendingIterator so they meet a participant's
     * newest entry first.
     */
    private LinkedList<ConferenceCallParticipantStatusInfo> statusList;
    private ArrayList<PhoneContact> contacts;

    /**
     * Starts with an empty log. The contact list is kept by reference, so contacts the caller adds
     * later are found too.
     */
    ConferenceStatusAdapter(Context context, ArrayList<PhoneContact> contacts) {
        this.context = context;
        statusList = new LinkedList<>();
        this.contacts = contacts;
    }

    /**
     * Only a CONNECTED event is rewritten. Walking newest to oldest, it stops at the first
     * matching entry that is MUTE or UN_MUTE and skips matching entries with other statuses. After
     * MUTE the event becomes a new UN_MUTE entry with the event's time, name, type and id; after
     * UN_MUTE it yields null. Anything else is returned unchanged.
     */
    private ConferenceCallParticipantStatusInfo resolveStatus(ConferenceCallParticipantStatusInfo participant) {
        Iterator<ConferenceCallParticipantStatusInfo> iterator=statusList.descendingIterator();
        while (iterator.hasNext()){
            ConferenceCallParticipantStatusInfo cur=iterator.next();
            if (isSameParticipant(participant,cur)){
                if (participant.getStatus().equals(ConferenceCallParticipantStatus.CONNECTED)){
                    if (cur.getStatus().equals(ConferenceCallParticipantStatus.UN_MUTE)){
                        return null;
                    } else if (cur.getStatus().equals(ConferenceCallParticipantStatus.MUTE)){
                        ConferenceCallParticipantStatusInfo un_mute_info=new ConferenceCallParticipantStatusInfo();
                        un_mute_info.setDisplayName(participant.getDisplayName());
                        un_mute_info.setStatus(ConferenceCallParticipantStatus.UN_MUTE);
                        un_mute_info.setTime(participant.getTime());
                        un_mute_info.setType(participant.getType());
                        un_mute_info.setUserId(participant.getUserId());
                        return un_mute_info;
                    }
                }

            }
        }

        return participant;
    }

    @Override
    public int getCount() {
        return statusList.size();
    }

    @Override
    public Object getItem(int position) {
        return statusList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        StatusViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_conference_status, null);
            holder = new StatusViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (StatusViewHolder) convertView.getTag();
        }
        final StatusViewHolder statusHolder = holder;
        final ConferenceCallParticipantStatusInfo boundInfo = statusList.get(position);
        // The tag marks which entry this row currently shows, for the asynchronous staff lookup
        // below.
        statusHolder.statusText.setTag(boundInfo);
        if (statusList.get(position).getType() == ConferenceCallParticipantType.INTERNAL) {
            StaffManager.getInstance().getStaffWithDepartment(statusList.get(position).getUserId(), new SimpleResultCallback<StaffInfo>() {
                @Override
                public void onSuccessOnUiThread(StaffInfo staffInfo) {
                    // Uses the entry captured when the row was bound, and skips the update if the
                    // row has since been rebound to another entry.
                    if (statusHolder.statusText.getTag() != boundInfo)
                        return;
                    statusHolder.statusText.setText(DateUtils3.formatTime(boundInfo.getTime(), context) + " " + describeStatus(boundInfo.getStatus(), staffInfo.getName()));
                }
            });
        } else if (statusList.get(position).getType() == ConferenceCallParticipantType.EXTERNAL) {
            // External entries hold the phone number in the display name; a matching contact
            // supplies a readable name, and otherwise the number itself is shown.
            PhoneContact contact = findContact(statusList.get(position).getDisplayName());
            if (contact != null) {
                holder.statusText.setText(DateUtils3.formatTime(statusList.get(position).getTime(), context) + " " + describeStatus(statusList.get(position).getStatus(), contact.getDisplayName()));
            } else {
                holder.statusText.setText(DateUtils3.formatTime(statusList.get(position).getTime(), context) + " " + describeStatus(statusList.get(position).getStatus(), statusList.get(position).getDisplayName()));
            }
        }
        return convertView;
    }

    class StatusViewHolder {
        TextView statusText;

        StatusViewHolder(View v) {
            statusText = (TextView) v.findViewById(R.id.tv_conference_status);
        }
    }

    /**
     * Compares only with the newest entry for the same participant: the same status means no
     * change, while a different one, or no earlier entry, counts as a change.
     */
    private boolean hasStatusChanged(ConferenceCallParticipantStatusInfo status) {
        Iterator<ConferenceCallParticipantStatusInfo> iterator = statusList.descendingIterator();
        while (iterator.hasNext()) {
            ConferenceCallParticipantStatusInfo cur = iterator.next();
            if (isSameParticipant(status, cur))
                return !status.getStatus().equals(cur.getStatus());
        }
        return true;
    }

    private String describeStatus(ConferenceCallParticipantStatus status, String name) {
        // Kept for any status the switch has no case for.
        String statusStr = name + " " + context.getResources().getString(R.string.rce_conference_no_answer);
        switch (status) {
            case DIALING:
                // Only the dialing text puts the name last; every other case reads name first,
                // then the status phrase.
                statusStr = context.getResources().getString(R.string.rce_conference_connecting) + " " + name;
                break;
            case CONNECTED:
                statusStr = name + " " + context.getResources().getString(R.string.rce_conference_call_participant_connected);
                break;
            case NOT_ANSWERED:
                statusStr = name + " " + context.getResources().getString(R.string.rce_conference_no_answer);
                break;
            case DENIED:
                statusStr = name + " " + context.getResources().getString(R.string.rce_conference_denied);
                break;
            case POWER_OFF:
                statusStr = name + " " + context.getResources().getString(R.string.rce_conference_power_off);
                break;
            case OUT_OF_SERVICE:
                statusStr = name + " " + context.getResources().getString(R.string.rce_conference_out_of_service);
                break;
            case QUIT:
                statusStr = name + " " + context.getResources().getString(R.string.rce_conference_call_participant_quit);
                break;
            case MUTE:
                statusStr = name + " " + context.getResources().getString(R.string.rce_conference_mute);
                break;
            case HANG_UP:
                statusStr = name + " " + context.getResources().getString(R.string.rce_conference_hang_up_phone);
                break;
            case BUSY:
                statusStr = name + " " + context.getResources().getString(R.string.rce_conference_busy);
                break;
            case RINGING:
                statusStr = name + " " + context.getResources().getString(R.string.rce_conference_ringing);
                break;
            case UN_MUTE:
                statusStr = name + " " + context.getResources().getString(R.string.rce_conference_un_mute);
        }
        return statusStr;
    }

    private PhoneContact findContact(String number) {
        if (contacts != null) {
            for (PhoneContact contact : contacts) {
                // Called on the number, so a contact without a phone number fails to match.
                if (number.equals(contact.getPhoneNumber()))
                    return contact;
            }
        }
        return null;
    }

    /**
     * Adds nothing when the status repeats or resolveStatus drops it. resolveStatus reads the list
     * without changing it, so its second call gives the same kind of result the check saw.
     */
    public void addStatus(ConferenceCallParticipantStatusInfo status) {
        if (hasStatusChanged(status)) {
            if (resolveStatus(status)==null)
                return;
            statusList.add(resolveStatus(status));
            notifyDataSetChanged();
        }
    }

    private boolean isSameParticipant(ConferenceCallParticipantStatusInfo s1, ConferenceCallParticipantStatusInfo s2) {
        // Internal participants are identified by user id and external ones by display name;
        // entries of different types never match.
        if (s1.getType().equals(s2.getType())){
            if (s1.getType().equals(ConferenceCallParticipantType.INTERNAL)){
                return s1.getUserId().equals(s2.getUserId());
            } else {
                return s1.getDisplayName().equals(s2.getDisplayName());
            }
        }

        return false;
    }
}
