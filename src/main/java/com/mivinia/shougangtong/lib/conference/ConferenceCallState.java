/*
 * Holds one conference call's roster and metadata in two parallel sets: internal members by user
 * id and external members by number, where each external status info carries the number in its
 * display name. Each set has a current list, a status list and an invited list. updateParticipant
 * is the main entry for status changes and keeps the current and status lists in step, removing
 * both entries on QUIT and adding both for an unseen member. Invited lists only grow until clear,
 * so they keep everyone ever added after a member quits. The getters return the live lists, so
 * callers that modify them change this state.
 */
package com.mivinia.shougangtong.lib.conference;

import android.text.TextUtils;

import com.mivinia.shougangtong.lib.conference.model.ConferenceCallParticipantStatus;
import com.mivinia.shougangtong.lib.conference.model.ConferenceCallParticipantStatusInfo;
import com.mivinia.shougangtong.lib.conference.model.ConferenceCallStatus;

import java.util.ArrayList;
import java.util.List;

public class ConferenceCallState {

    /**
     * Current internal members; removeId shrinks this list while invitedIds keeps the id.
     */
    private List<String> participantIds = new ArrayList<>();
    private List<String> participantNumbers = new ArrayList<>();

    /**
     * Status per internal member, matched by user id; numberStatuses does the same for external
     * members, matched by display name.
     */
    private ArrayList<ConferenceCallParticipantStatusInfo> participantStatuses = new ArrayList<>();
    private ArrayList<ConferenceCallParticipantStatusInfo> numberStatuses = new ArrayList<>();

    /**
     * Everyone ever added; only clear removes entries, and isParticipant does not consult these
     * lists.
     */
    private List<String> invitedIds = new ArrayList<>();
    private List<String> invitedNumbers = new ArrayList<>();

    private long startTime;

    private long endTime;

    private long duration;

    private String hostId;

    private String conferenceId;

    private ConferenceCallStatus status;

    /**
     * Adds the number to the current and invited lists, each only if absent. It creates no status
     * entry, so callers add one where needed.
     */
    private void addNumber(String number) {
        if (!participantNumbers.contains(number)) {
            participantNumbers.add(number);
        }
        if (!invitedNumbers.contains(number)) {
            invitedNumbers.add(number);
        }
    }

    /**
     * Same as addNumber for user ids: added to both lists only if absent, with no status entry.
     */
    private void addId(String userId) {
        if (!participantIds.contains(userId)) {
            participantIds.add(userId);
        }

        if (!invitedIds.contains(userId)) {
            invitedIds.add(userId);
        }
    }

    public void setStatus(ConferenceCallStatus status) {
        this.status = status;
    }

    public String getConferenceId() {
        return conferenceId;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setConferenceId(String conferenceId) {
        this.conferenceId = conferenceId;
    }

    public void setHostId(String hostId) {
        this.hostId = hostId;
    }

    public List<String> getParticipantIds() {
        return participantIds;
    }

    public List<String> getParticipantNumbers() {
        return participantNumbers;
    }

    public ArrayList<ConferenceCallParticipantStatusInfo> getParticipantStatuses() {
        return participantStatuses;
    }

    public long getEndTime() {
        return endTime;
    }

    public ConferenceCallStatus getStatus() {
        return status;
    }

    /**
     * List.remove(Object) drops only the first equal entry, so a number appended twice by
     * addNumbers(List) stays listed once.
     */
    private void removeNumber(String number) {
        if (participantNumbers.contains(number)) {
            participantNumbers.remove(number);
        }
    }

    private void removeId(String userId) {
        if (participantIds.contains(userId)) {
            participantIds.remove(userId);
        }
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Adopts the given list itself as the status list, so later changes made here or by the caller
     * are shared, then records each user id in the current and invited lists without duplicates.
     * Ids already present but absent from the new list stay in participantIds.
     */
    public void setParticipantStatuses(ArrayList<ConferenceCallParticipantStatusInfo> statuses) {
        this.participantStatuses = statuses;
        for (ConferenceCallParticipantStatusInfo s: statuses) {
            addId(s.getUserId());
        }
    }

    public long getDuration() {
        return duration;
    }

    /**
     * Removes the id and the first status entry with that user id. The break right after remove
     * matters: continuing a for-each over a list just changed can throw
     * ConcurrentModificationException.
     */
    public void removeParticipant(String userId) {
        removeId(userId);
        for (ConferenceCallParticipantStatusInfo s: participantStatuses) {
            if (userId.equals(s.getUserId())) {
                participantStatuses.remove(s);
                break;
            }
        }
    }

    public ArrayList<ConferenceCallParticipantStatusInfo> getNumberStatuses() {
        return numberStatuses;
    }

    public List<String> getInvitedIds() {
        return invitedIds;
    }

    /**
     * Adopts the list itself; a null list is stored as is and adds nothing. Each entry's display
     * name, which holds the number, goes into the current and invited number lists without
     * duplicates.
     */
    public void setNumberStatuses(ArrayList<ConferenceCallParticipantStatusInfo> statuses) {
        this.numberStatuses = statuses;
        if (statuses != null) {
            for (ConferenceCallParticipantStatusInfo s: statuses) {
                addNumber(s.getDisplayName());
            }
        }
    }

    /**
     * External counterpart of removeParticipant: matches by display name and stops at the first
     * match for the same iteration reason.
     */
    public void removeByNumber(String number) {
        removeNumber(number);
        for (ConferenceCallParticipantStatusInfo s: numberStatuses) {
            if (number.equals(s.getDisplayName())) {
                numberStatuses.remove(s);
                break;
            }
        }

    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public List<String> getInvitedNumbers() {
        return invitedNumbers;
    }

    public String getHostId() {
        return hostId;
    }

    /**
     * The numbers of the external participants the server lists (their info carries the number as
     * display name).
     */
    public void addNumbers(ArrayList<ConferenceCallParticipantStatusInfo> infos) {
        if (infos == null) {
            return;
        }
        List<String> numbers = new ArrayList<>();
        for (ConferenceCallParticipantStatusInfo info : infos) {
            numbers.add(info.getDisplayName());
        }
        // numbers is declared as List<String>, so this call resolves to the List overload rather
        // than back into this method.
        addNumbers(numbers);
    }

    /**
     * The ids of the internal participants the server lists.
     */
    public void addIds(ArrayList<ConferenceCallParticipantStatusInfo> infos) {
        if (infos == null) {
            return;
        }
        List<String> ids = new ArrayList<>();
        for (ConferenceCallParticipantStatusInfo info : infos) {
            ids.add(info.getUserId());
        }
        addIds(ids);
    }

    /**
     * Appends each number to the invited and current lists without a duplicate check, plus a
     * DIALING status with a null user id and the number as display name. Example: passing ["100",
     * "100"] leaves "100" twice in each of the three lists. Null is ignored.
     */
    public void addNumbers(List<String> numbers) {
        if (numbers != null) {
            for (String s: numbers) {
                invitedNumbers.add(s);
                participantNumbers.add(s);
                numberStatuses.add(new ConferenceCallParticipantStatusInfo(null, s, ConferenceCallParticipantStatus.DIALING));
            }
        }
    }

    /**
     * Id counterpart of addNumbers(List): no duplicate check and one DIALING status per id; null
     * is ignored.
     */
    public void addIds(List<String> memberIds) {
        if (memberIds == null) {
            return;
        }
        for (String id: memberIds) {
            invitedIds.add(id);
            participantIds.add(id);
            participantStatuses.add(new ConferenceCallParticipantStatusInfo(id, ConferenceCallParticipantStatus.DIALING));
        }
    }

    /**
     * A non-empty number always routes to the number set, whatever id holds; otherwise the id
     * decides. QUIT removes the member, an id not yet current is added with the given status, and
     * a current id gets the new status on its first matching entry. Example:
     * updateParticipant("u1", "", QUIT) removes u1 from participantIds and participantStatuses,
     * while invitedIds keeps it.
     */
    public void updateParticipant(String id, String number, ConferenceCallParticipantStatus status) {
        if (!TextUtils.isEmpty(number)) {
            updateNumber(number, status);
        } else {
            if (status.equals(ConferenceCallParticipantStatus.QUIT)) {
                removeParticipant(id);
            } else {
                if (!participantIds.contains(id)) {
                    addId(id);
                    participantStatuses.add(new ConferenceCallParticipantStatusInfo(id, status));
                } else {
                    // If the id is current but has no status entry, the loop finds nothing and no
                    // status is stored.
                    for (ConferenceCallParticipantStatusInfo p: participantStatuses) {
                        if (id.equals(p.getUserId())) {
                            p.setStatus(status);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Checks the same string against both the id and number lists, so source may be either kind;
     * members who quit are no longer participants even though they stay invited.
     */
    public boolean isParticipant(String source) {
        return getParticipantIds().contains(source) || getParticipantNumbers().contains(source);
    }

    private void updateNumber(String number, ConferenceCallParticipantStatus status) {
        // On QUIT the number loses both its participantNumbers and its numberStatuses entry.
        if (status.equals(ConferenceCallParticipantStatus.QUIT)) {
            removeByNumber(number);
        } else {
            // Mirrors the id branch of updateParticipant: an unseen number is added with the given
            // status, and a known one has its first matching status replaced.
            if (!participantNumbers.contains(number)) {
                addNumber(number);
                numberStatuses.add(new ConferenceCallParticipantStatusInfo(null, number, status));
            } else {
                for (ConferenceCallParticipantStatusInfo p: numberStatuses) {
                    if (number.equals(p.getDisplayName())) {
                        p.setStatus(status);
                        break;
                    }
                }
            }

        }
    }

    /**
     * Returns null when the id is not a current participant, or is current but has no status
     * entry.
     */
    public ConferenceCallParticipantStatus getParticipantStatus(String userId) {
        if (getParticipantIds().contains(userId)) {
            for (ConferenceCallParticipantStatusInfo p: participantStatuses) {
                if (userId.equals(p.getUserId())) {
                    return p.getStatus();
                }
            }
        }
        return null;
    }

    /**
     * Empties all six lists but leaves the times, host id, conference id and status as they were.
     */
    public void clear() {
        participantIds.clear();
        participantNumbers.clear();

        invitedIds.clear();
        invitedNumbers.clear();

        participantStatuses.clear();
        numberStatuses.clear();
    }

}
