/*
 * Routes conference call work between the app and a ConferenceCallHandler, which receives every
 * request as an android.os.Message. Each public request method packs its arguments into the
 * message's obj or a Bundle and selects the action by the what code: startConference 10, hangUp
 * 11, refresh 12, addParticipants 13, removeParticipant 14, addParticipant 15, setMuted 16.
 * Incoming IM messages of the three registered conference content types are filtered by age and
 * posted with what codes 30, 31 and 32. init must run before getInstance returns a usable object.
 */
package com.mivinia.shougangtong.lib.conference;

import android.os.Bundle;
import android.text.TextUtils;

import com.mivinia.shougangtong.lib.conference.message.ConferenceCallParticipantUpdateMessage;
import com.mivinia.shougangtong.lib.conference.message.ConferenceCallPingMessage;
import com.mivinia.shougangtong.lib.conference.message.ConferenceCallUpdateMessage;
import com.mivinia.shougangtong.lib.conference.model.ConferenceCallInfo;
import com.mivinia.shougangtong.lib.log.LogHelper;
import com.mivinia.shougangtong.lib.net.HttpClientHelper;

import io.rong.imlib.ModuleManager;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.List;

public class ConferenceCallManager {

    private static final String TAG = "a";

    /**
     * Age limit for incoming conference messages: one minute (60 * 1000 = 60000 ms). Older ones
     * are still claimed by the router but never dispatched.
     */
    private static final int MAX_DELAY_MS = 60 * 1000;

    /**
     * Null until init runs; each init call builds a new manager, a new handler and registers
     * another router.
     */
    private static ConferenceCallManager instance;

    private ConferenceCallHandler handler;

    /**
     * Registering the three content classes lets incoming messages carry them as content, which
     * the instanceof checks below rely on.
     */
    private ConferenceCallManager(HttpClientHelper httpClientHelper) {
        this.handler = new ConferenceCallHandler(httpClientHelper);

        RongIMClient.registerMessageType(ConferenceCallUpdateMessage.class);
        RongIMClient.registerMessageType(ConferenceCallParticipantUpdateMessage.class);
        RongIMClient.registerMessageType(ConferenceCallPingMessage.class);
        ModuleManager.addMessageRouter(new ModuleManager.MessageRouter() {
            @Override
            public boolean onReceived(Message message, int left, boolean offline, int offset) {
                // Returns true for every conference message, including offline ones and ones too
                // old to dispatch, and false for all other messages.
                boolean isConferenceMsg = isConferenceMessage(message);
                // Example: with a delta time of 0, a message sent 70000 ms ago fails the age test,
                // so it is claimed but not posted to the handler.
                if (isConferenceMsg && getElapsedTime(message.getSentTime()) < MAX_DELAY_MS) {
                    // Offline conference messages are claimed without dispatch, so replayed
                    // updates never reach the handler.
                    if (offline) {
                        return true;
                    }
                    LogHelper.logError(TAG, "conference call msg onReceived left = " + left);
                    dispatchMessage(message);
                }
                return isConferenceMsg;
            }

        });
    }

    /**
     * Returns null until init has been called.
     */
    public static ConferenceCallManager getInstance() {
        return instance;
    }

    public boolean isInCall() {
        return handler.hasActiveSession();
    }

    /**
     * Posts what code 12 with no payload.
     */
    public void refresh() {
        android.os.Message refreshMessage = android.os.Message.obtain();
        refreshMessage.what = 12;
        handler.sendMessage(refreshMessage);
    }

    /**
     * Picks the what code from the content class (participant update 31, conference update 30,
     * ping 32) and passes the whole IM message as obj. The router only calls this for conference
     * messages, so one branch always matches.
     */
    private void dispatchMessage(Message message) {
        if (message.getContent() instanceof ConferenceCallParticipantUpdateMessage) {
            android.os.Message rcMessage = android.os.Message.obtain();
            rcMessage.what = 31;
            rcMessage.obj = message;
            handler.sendMessage(rcMessage);
        } else if (message.getContent() instanceof ConferenceCallUpdateMessage) {
            android.os.Message rcMessage = android.os.Message.obtain();
            rcMessage.what = 30;
            rcMessage.obj = message;
            handler.sendMessage(rcMessage);
        } else if (message.getContent() instanceof ConferenceCallPingMessage) {
            android.os.Message rcMessage = android.os.Message.obtain();
            rcMessage.what = 32;
            rcMessage.obj = message;
            handler.sendMessage(rcMessage);
        }

    }

    public static void init(HttpClientHelper httpClientHelper) {
        instance = new ConferenceCallManager(httpClientHelper);
    }

    public void addReceivedListener(ConferenceCallReceivedListener listener) {
        handler.setReceiveListener(listener);
    }

    public void addListener(ConferenceCallListener listener) {
        handler.setConferenceListener(listener);
    }

    /**
     * Returns without posting only when both lists are null; one null list is fine because the
     * state's addIds and addNumbers skip null. The state object travels as obj and already lists
     * each invitee with DIALING status.
     */
    public void startConference(List<String> memberIds, List<String> extReceivers) {
        if (memberIds == null && extReceivers == null) {
            return;
        }
        android.os.Message startConferenceMessage = android.os.Message.obtain();
        startConferenceMessage.what = 10;
        ConferenceCallState state = new ConferenceCallState();
        // memberIds is declared as List<String>, so these calls resolve to the List overloads, not
        // the ArrayList<ConferenceCallParticipantStatusInfo> ones.
        state.addIds(memberIds);
        state.addNumbers(extReceivers);
        startConferenceMessage.obj = state;

        handler.sendMessage(startConferenceMessage);
    }

    public void hangUp() {
        android.os.Message hangupMessage = android.os.Message.obtain();
        hangupMessage.what = 11;

        handler.sendMessage(hangupMessage);
    }

    /**
     * Returns only when both lists are null; a single null list is still stored under its key, so
     * the handler can read null for "ids" or "numbers". Posts what code 13.
     */
    public void addParticipants(ArrayList<String> ids, ArrayList<String> numbers) {
        if (ids == null && numbers == null) {
            return;
        }

        android.os.Message addParticipantMessage = android.os.Message.obtain();
        addParticipantMessage.what = 13;

        Bundle bundle = new Bundle();
        bundle.putStringArrayList("ids", ids);

        bundle.putStringArrayList("numbers", numbers);
        addParticipantMessage.setData(bundle);

        handler.sendMessage(addParticipantMessage);
    }

    /**
     * Skips only when both id and number are null or empty; either one alone is enough to post
     * what code 14.
     */
    public void removeParticipant(String id, String number) {
        if (TextUtils.isEmpty(id) && TextUtils.isEmpty(number)) {
            return;
        }
        android.os.Message removeParticipantMessage = android.os.Message.obtain();
        removeParticipantMessage.what = 14;

        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("number", number);

        removeParticipantMessage.setData(bundle);
        handler.sendMessage(removeParticipantMessage);
    }

    /**
     * Unlike removeParticipant, posts what code 15 without checking id or number, so both may be
     * empty.
     */
    public void addParticipant(String id, String number) {
        android.os.Message addParticipantMessage = android.os.Message.obtain();
        addParticipantMessage.what = 15;

        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("number", number);

        addParticipantMessage.setData(bundle);
        handler.sendMessage(addParticipantMessage);
    }

    public ConferenceCallInfo getConferenceInfo() {
        return handler.buildConferenceInfo();
    }

    /**
     * Posts what code 16 with the muted flag and the member's id and number in the Bundle; neither
     * is checked for emptiness.
     */
    public void setMuted(boolean muted, String memberId, String memberNumber) {
        android.os.Message muteMessage = android.os.Message.obtain();
        muteMessage.what = 16;

        Bundle bundle = new Bundle();
        bundle.putBoolean("muted", muted);
        bundle.putString("id", memberId);

        bundle.putString("number", memberNumber);
        muteMessage.setData(bundle);
        handler.sendMessage(muteMessage);
    }

    /**
     * Corrects the local clock by the IM client's delta time before subtracting the sent time.
     * Example: local time 200000, delta 5000 and sent time 150000 give 45000 ms, under
     * MAX_DELAY_MS.
     */
    private long getElapsedTime(long sentTime) {
        return System.currentTimeMillis() - RongIMClient.getInstance().getDeltaTime() - sentTime;
    }

    /**
     * True only for the three registered conference content classes, the same set dispatchMessage
     * branches on.
     */
    private boolean isConferenceMessage(Message message) {
        return message.getContent() instanceof ConferenceCallParticipantUpdateMessage
                || message.getContent() instanceof ConferenceCallUpdateMessage
                || message.getContent() instanceof ConferenceCallPingMessage;
    }

}
