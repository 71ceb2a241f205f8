/*
 * Runs a conference call as a two-state machine: idleState holds no call or a call being set up,
 * and activeState holds a live call with idleState as its parent. Requests from the app and
 * conference messages received over IM arrive as numbered messages and are handled by the current
 * state's processMessage. Most of them become requests on ConferenceCallClient, whose callbacks
 * update callSession and notify listeners. callSession is the shared record of the current call
 * and is null when no call is known. UI events pass through ConferenceCallbackDispatcher and
 * received-call events through the wrapped receive listener, and both reach the app on the main
 * thread.
 */
package com.mivinia.shougangtong.lib.conference;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.mivinia.shougangtong.lib.CallLogManager;
import com.mivinia.shougangtong.lib.calllog.CallLogEntry;
import com.mivinia.shougangtong.lib.calllog.CallSessionInfo;
import com.mivinia.shougangtong.lib.calllog.CallStatus;
import com.mivinia.shougangtong.lib.calllog.CallType;
import com.mivinia.shougangtong.lib.conference.api.ConferenceCallClient;
import com.mivinia.shougangtong.lib.conference.api.ConferenceCallback;
import com.mivinia.shougangtong.lib.conference.message.ConferenceCallParticipantUpdateMessage;
import com.mivinia.shougangtong.lib.conference.message.ConferenceCallPingMessage;
import com.mivinia.shougangtong.lib.conference.message.ConferenceCallUpdateMessage;
import com.mivinia.shougangtong.lib.conference.model.ConferenceAccess;
import com.mivinia.shougangtong.lib.conference.model.ConferenceCallInfo;
import com.mivinia.shougangtong.lib.conference.model.ConferenceCallParticipantStatus;
import com.mivinia.shougangtong.lib.conference.model.ConferenceCallParticipantStatusInfo;
import com.mivinia.shougangtong.lib.conference.model.ConferenceCallStatus;
import com.mivinia.shougangtong.lib.log.LogHelper;
import com.mivinia.shougangtong.lib.net.HttpClientHelper;

import io.rong.calllib.RongCallClient;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.common.DeviceUtils;
import io.rong.imlib.model.Message;
import io.rong.imlib.stateMachine.State;
import io.rong.imlib.stateMachine.StateMachine;

import java.util.ArrayList;
import java.util.List;

class ConferenceCallStateMachine extends StateMachine {

    private static final String LOG_TAG = "b";

    /**
     * Codes 10 to 16 are app requests. MSG_START_CALL carries a prepared ConferenceCallState in
     * obj; the others read a bundle: "ids"/"numbers" for MSG_ADD_PARTICIPANTS, "id"/"number" for
     * remove and redial, and those two plus "muted" for MSG_SET_MUTED.
     */
    static final int MSG_START_CALL                 = 10;
    static final int MSG_STOP_CALL                  = 11;
    static final int MSG_QUIT_CALL                  = 12;
    static final int MSG_ADD_PARTICIPANTS           = 13;
    static final int MSG_REMOVE_PARTICIPANT         = 14;
    static final int MSG_REDIAL                     = 15;
    static final int MSG_SET_MUTED                  = 16;
    /**
     * Codes 30 to 34 carry incoming events or internal steps. MSG_CALL_UPDATE and
     * MSG_PARTICIPANT_UPDATE carry an IM Message in obj, and MSG_RESUME_CALL carries one whose
     * content is a ConferenceCallPingMessage. MSG_RESET and MSG_CALL_STARTED are sent empty by
     * callbacks so that state changes happen while the machine processes a message.
     */
    static final int MSG_CALL_UPDATE                = 30;
    static final int MSG_PARTICIPANT_UPDATE         = 31;
    static final int MSG_RESUME_CALL                = 32;
    static final int MSG_RESET                      = 33;
    static final int MSG_CALL_STARTED               = 34;


    private ConferenceCallClient signalRequester;
    private Handler mainHandler;
    /**
     * Filled by getCurrentUserId on lookup.
     */
    private String currentUserId;

    /**
     * Current call, or null when none is known. It is read and replaced both by the state handlers
     * and by request callbacks, and it is set to null whenever idleState is entered.
     */
    ConferenceCallState callSession;
    /**
     * Installed through setReceiveListener, which wraps the app's listener so that it runs on the
     * main thread.
     */
    ConferenceCallReceivedListener receiveListener;
    /**
     * App listener, read by the notifier runnables at the moment they run on the main thread; when
     * it is null, UI events are dropped.
     */
    ConferenceCallListener conferenceListener;
    /**
     * State handlers send their UI events through this dispatcher, which posts each one to the
     * main thread.
     */
    private ConferenceCallListener uiDispatcher;


    private State idleState = new IdleState();
    private State activeState = new ActiveState();

    public ConferenceCallStateMachine(HttpClientHelper httpClientHelper) {
        super(LOG_TAG);
        signalRequester = new ConferenceCallClient(httpClientHelper);
        mainHandler = new Handler(Looper.getMainLooper());

        // Both states are registered and the initial state is set before start(); activeState is
        // added with idleState as its parent.
        addState(idleState);
        addState(activeState,idleState);
        setInitialState(idleState);

        start();

        // Registers the conference client as the call library's signal sender.
        RongCallClient.setCallSignalSender(signalRequester);
        uiDispatcher = new ConferenceCallbackDispatcher(this);
    }

    /**
     * Returns the stored id, or asks RongIMClient when the stored id is null or empty. An empty
     * answer is asked for again on the next call.
     */
    final String getCurrentUserId() {
        if (!TextUtils.isEmpty(currentUserId)) {
            return currentUserId;
        } else {
            currentUserId = RongIMClient.getInstance().getCurrentUserId();
            return currentUserId;
        }
    }

    /**
     * Writes one CONFERENCE entry to the call log. The value stored with setEndTime is the moment
     * the call began (set on start, connect, receive or resume), and the value stored with
     * setDuration is the moment it closed. The logged duration is their difference: a call that
     * began at 5000 and closed at 65000 gives 60000 ms, with start time 5000. It needs callSession
     * with a host id, because resolveCallStatus compares that id.
     */
    private void saveCallLog() {
        CallSessionInfo sessionInfo = new CallSessionInfo();
        sessionInfo.setHostId(callSession.getHostId());
        sessionInfo.setMemberIds(callSession.getInvitedIds());
        sessionInfo.setInvitedIds(callSession.getInvitedNumbers());

        CallStatus callStatus = resolveCallStatus();
        sessionInfo.setCallStatus(callStatus);

        CallLogEntry callLogEntry = new CallLogEntry();
        callLogEntry.setCallType(CallType.CONFERENCE);
        callLogEntry.setCallStatus(callStatus);
        callLogEntry.setDuration(callSession.getDuration()-callSession.getEndTime());
        callLogEntry.setStartTime(callSession.getEndTime());
        CallLogManager.getInstance().insertCallLog(sessionInfo, callLogEntry);
    }

    /**
     * Builds "call_<user id>_<current millis>", for example "call_u1_123" for user u1 at 123 ms,
     * and replaces it with its ShortMD5 hash. If the hash comes back empty, the readable form is
     * kept as the id.
     */
    private String generateCallId() {
        String id = "call_" + getCurrentUserId() + "_" +   System.currentTimeMillis();
        String hash = DeviceUtils.ShortMD5(new String[]{id});
        if (!TextUtils.isEmpty(hash)) {
            id = hash;
        }
        return id;
    }

    /**
     * Copies the number entries, with display names, into new objects so that listeners do not
     * hold the session's own entries. With no session or a null list, the result is an empty list.
     */
    private ArrayList<ConferenceCallParticipantStatusInfo> copyParticipantInfos() {
        ArrayList<ConferenceCallParticipantStatusInfo> participantInfos = new ArrayList<>();
        if (callSession != null && callSession.getNumberStatuses() != null) {
            for (ConferenceCallParticipantStatusInfo info : callSession.getNumberStatuses()) {
                participantInfos.add(new ConferenceCallParticipantStatusInfo(info.getUserId(), info.getDisplayName(), info.getStatus()));
            }
        }
        return participantInfos;
    }
    /**
     * Copies the id entries into new objects that keep only the user id and status, or returns an
     * empty list when there is no session.
     */
    private ArrayList<ConferenceCallParticipantStatusInfo> copyParticipantStatuses() {
        ArrayList<ConferenceCallParticipantStatusInfo> participantStatuses = new ArrayList<>();
        if (callSession != null) {
            for (ConferenceCallParticipantStatusInfo info : callSession.getParticipantStatuses()) {
                participantStatuses.add(new ConferenceCallParticipantStatusInfo(info.getUserId(), info.getStatus()));
            }
        }
        return participantStatuses;
    }

    /**
     * The host's own calls are OUTGOING. For anyone else the call is INCOMING, unless their last
     * status is OUT_OF_SERVICE, DIALING or RINGING, which makes it MISSED. For example, a member
     * still RINGING when the call closes logs MISSED, while a member with no recorded status logs
     * INCOMING.
     */
    private CallStatus resolveCallStatus() {
        CallStatus status = callSession.getHostId().equals(getCurrentUserId()) ? CallStatus.OUTGOING : CallStatus.INCOMING;
        if (status.equals(CallStatus.INCOMING)) {
            ConferenceCallParticipantStatus myStatus = callSession.getParticipantStatus(getCurrentUserId());
            if (myStatus != null && (myStatus.equals(ConferenceCallParticipantStatus.OUT_OF_SERVICE) || myStatus.equals(ConferenceCallParticipantStatus.DIALING) || myStatus.equals(ConferenceCallParticipantStatus.RINGING))) {
                status = CallStatus.MISSED;
            }
        }
        return status;
    }

    boolean hasActiveSession(){
        return callSession != null;
    }

    /**
     * Runs r on the main looper; the UI dispatcher and the wrapped receive listener both post
     * through it.
     */
    void postToMain(Runnable r) {
        mainHandler.post(r);
    }

    /**
     * Installs a wrapper that reposts each received-call event to the main thread. With a null
     * listener the wrapper is still installed and drops the events there.
     */
    void setReceiveListener(final ConferenceCallReceivedListener listener) {
        final ConferenceCallReceivedListener finalListener = listener;
        receiveListener = new ConferenceCallReceivedListener() {
            public void onConferenceCallReceived(final ConferenceCallReceivedType type, final ConferenceCallInfo callInfo) {
                ConferenceCallStateMachine.this.postToMain(new Runnable() {
                    public void run() {
                        if (finalListener != null) {
                            finalListener.onConferenceCallReceived(type, callInfo);
                        }
                    }
                });
            }
        };
    }

    /**
     * Replaces the UI listener; a null listener detaches it, and the notifiers then drop their
     * events.
     */
    void setConferenceListener(final ConferenceCallListener listener) {
        if (listener != null) {
            conferenceListener = null;
        }
        conferenceListener = listener;
        LogHelper.logInfo(LOG_TAG, "setConferenceCallListener, listener = " + listener);
    }


    /**
     * Returns null when there is no call. The call id field is filled with the host id, the same
     * field that ResumeCallback and the idle receive path read back as the host id. The time is
     * the moment this method runs.
     */
    public ConferenceCallInfo buildConferenceInfo() {
        ConferenceCallInfo conferenceCallInfo = null;
        if (callSession != null) {
            conferenceCallInfo = new ConferenceCallInfo();
            conferenceCallInfo.setCallId(callSession.getHostId());
            conferenceCallInfo.setParticipantIds(copyParticipantStatuses());
            conferenceCallInfo.setParticipantNumbers(copyParticipantInfos());
            conferenceCallInfo.setTime(System.currentTimeMillis());
            conferenceCallInfo.setStatus(callSession.getStatus());
        }
        return conferenceCallInfo;
    }


    /**
     * Starts a resume from a ping by installing a fresh session that knows only the conference id.
     * ResumeCallback fills in the members and host once the server status arrives, or clears the
     * session on failure. It replaces callSession, so it is only used when no session exists.
     */
    private void resumeCall(Message msg) {
        ConferenceCallPingMessage conferencePingMessage = (ConferenceCallPingMessage) msg.getContent();
        callSession = new ConferenceCallState();
        callSession.setConferenceId(conferencePingMessage.getCallId());
        signalRequester.getConferenceStatus(callSession.getConferenceId(), new ResumeCallback(this,msg));
    }

    /**
     * Marks the call as connected. The message's sent time is kept as the call's start for the
     * log, the host is set to CONNECTED, and the UI gets a snapshot stamped with that same time.
     * It needs a non-null callSession.
     */
    private void handleCallConnected(Message msg, ConferenceCallUpdateMessage conferenceCallUpdateMessage) {
        callSession.setEndTime(msg.getSentTime());
        // Rebuild the lists so that ids and numbers stay in matching order
        callSession.clear();
        callSession.setHostId(conferenceCallUpdateMessage.getInitiator());
        callSession.addIds(conferenceCallUpdateMessage.getParticipantIds());
        callSession.addNumbers(conferenceCallUpdateMessage.getParticipantNumbers());

        callSession.updateParticipant(callSession.getHostId(), null, ConferenceCallParticipantStatus.CONNECTED);
        if (uiDispatcher != null) {
            final ConferenceCallInfo info = new ConferenceCallInfo(callSession.getHostId(), this.copyParticipantStatuses(), this.copyParticipantInfos(),msg.getSentTime());
            this.uiDispatcher.onConferenceCallConnected(info);
        }
    }


    /**
     * Base callback for signalling requests. An error is reported to the UI with operation NONE.
     * When the error says the conference is gone or the user is not in it, MSG_RESET is queued so
     * that activeState falls back to idleState; idleState has no case for MSG_RESET. Subclasses
     * that override onError without calling super skip both steps.
     */
    abstract class RequestCallback<T> implements ConferenceCallback<T> {
        @Override
        public void onError(ConferenceCallErrorCode code) {
            // Both the report and the reset are skipped when uiDispatcher is null.
            if (uiDispatcher != null) {
                uiDispatcher.onError(ConferenceCallOperation.NONE, code);
                if (code.equals(ConferenceCallErrorCode.CONFERENCE_NOT_EXIST)) {
                    getHandler().sendEmptyMessage( MSG_RESET);
                } else if (code.equals(ConferenceCallErrorCode.MEMBER_NOT_IN_CONFERENCE)) {
                    getHandler().sendEmptyMessage( MSG_RESET);
                }
            }
        }
    }

    private class ActiveState extends State {

        @Override
        public void enter() {
            LogHelper.logError(LOG_TAG, "[" +getName() + "] enter ");
        }

        /**
         * Requests are ignored unless a session exists; MSG_RESUME_CALL passes this check but has
         * no case here. Every path returns true, so no message is passed up to idleState while
         * this state is current.
         */
        @Override
        public boolean processMessage(android.os.Message msg) {
            LogHelper.logError(LOG_TAG,"[" + getName() + "] processMessage : "+ msg.what);
            ConferenceCallUpdateMessage callUpdateMessage;
            ConferenceCallParticipantUpdateMessage updateMessage;
            Message message;
            if (callSession != null || msg.what == MSG_RESUME_CALL) {
                switch (msg.what) {
                    case MSG_STOP_CALL:
                        if (callSession != null) {
                            // Only sends the request; the session ends later, when a CLOSED call
                            // update or a reset message is processed.
                            signalRequester.stopConference(callSession.getConferenceId(), new RequestCallback<Boolean>() {
                                @Override
                                public void onError(ConferenceCallErrorCode code) {
                                    super.onError(code);
                                    LogHelper.logError(LOG_TAG, "stopConferenceCall Failed errorCode " + code);
                                }

                                @Override
                                public void onSuccess(Boolean result) {
                                    LogHelper.logError(LOG_TAG, "stopConferenceCall success ");
                                }
                            });
                        }
                        break;
                    case MSG_QUIT_CALL:
                        if (callSession == null) {
                            break;
                        }
                        // Leaving also only sends the request; the session is ended by this user's
                        // own QUIT participant update.
                        signalRequester.quitConference(callSession.getConferenceId(), new RequestCallback<Boolean>() {
                            public void onSuccess(Boolean b) {
                                LogHelper.logError(LOG_TAG, "quitConferenceCall success");
                            }
                            public void onError(ConferenceCallErrorCode code) {
                                super.onError(code);
                                LogHelper.logError(LOG_TAG, "quitConferenceCall Failed errorCode " + code);
                            }
                        });
                        break;
                    case MSG_CALL_UPDATE:
                        message = (Message) msg.obj;
                        callUpdateMessage = (ConferenceCallUpdateMessage) message.getContent();
                        // Updates for another conference are ignored.
                        if (callSession == null || callUpdateMessage.getCallId().equals(callSession.getConferenceId())) {
                            if (callSession != null) {
                                callSession.setStatus(callUpdateMessage.getStatus());
                            }
                            // A CLOSED call stores its close time with setDuration before
                            // saveCallLog, because the logged duration is computed from it.
                            // idleState is entered afterwards, which clears the session.
                            if (callUpdateMessage.getStatus().equals(ConferenceCallStatus.CLOSED)) {
                                callSession.setDuration(message.getSentTime());
                                if (uiDispatcher != null) {
                                    LogHelper.logError(LOG_TAG, "onConferenceCallTerminate callId = " + callUpdateMessage.getCallId() + " endReason = " + callUpdateMessage.getEndReason());
                                    uiDispatcher.onConferenceCallTerminate(callUpdateMessage.getEndReason());
                                }
                                ConferenceCallStateMachine.this.saveCallLog();
                                ConferenceCallStateMachine.this.transitionTo(idleState);
                            } else if (callUpdateMessage.getStatus().equals( ConferenceCallStatus.INITIATING)) {
                                if (callSession.getConferenceId().equals(callUpdateMessage.getCallId())) {
                                    handleCallConnected(message, callUpdateMessage);
                                }
                            }
                        }
                        break;

                    case MSG_PARTICIPANT_UPDATE:
                        message = (Message) msg.obj;
                        updateMessage = (ConferenceCallParticipantUpdateMessage) message.getContent();
                        // Updates for other conferences are ignored. The UI receives each matching
                        // update, stamped with the message's sent time.
                        if (callSession == null || updateMessage.getCallId().equals(callSession.getConferenceId())) {
                            if (uiDispatcher != null) {
                                ConferenceCallParticipantStatusInfo status = new ConferenceCallParticipantStatusInfo(updateMessage.getParticipantId(), updateMessage.getParticipantNumber(), updateMessage.getStatus(), message.getSentTime());
                                uiDispatcher.onParticipantStatusUpdate(status);
                            }
                            // This user's own QUIT ends the call locally, in the same order as
                            // CLOSED: record the close time, save the log, then reset. Any other
                            // update, including another member's QUIT, only changes that member's
                            // entry.
                            if (getCurrentUserId().equals(updateMessage.getParticipantId()) && updateMessage.getStatus().equals(ConferenceCallParticipantStatus.QUIT)) {
                                LogHelper.logError(LOG_TAG, "myself quit callId " + updateMessage.getCallId());
                                callSession.setDuration(message.getSentTime());
                                saveCallLog();
                                transitionTo(idleState);
                            } else {
                                if (updateMessage.getStatus().equals(ConferenceCallParticipantStatus.QUIT)) {
                                    LogHelper.logError(LOG_TAG, "someone  quit callId = " + updateMessage.getCallId() + " participant id=" + updateMessage.getParticipantId());
                                }
                                callSession.updateParticipant(updateMessage.getParticipantId(), updateMessage.getParticipantNumber(), updateMessage.getStatus());
                            }
                        }
                        break;
                    // Queued by RequestCallback for the conference-gone and not-a-member errors.
                    case MSG_RESET:
                        transitionTo(idleState);
                        break;
                    case MSG_SET_MUTED:
                        // "muted" chooses between mute and unmute; "id" and "number" name the
                        // member.
                        boolean muted = msg.getData().getBoolean("muted");
                        String memberId = msg.getData().getString("id");
                        String memberPhone = msg.getData().getString("number");
                        if(muted){
                            try {
                                if (callSession == null) {
                                    break;
                                }
                                signalRequester.muteParticipant(callSession.getConferenceId(), memberId, memberPhone, new RequestCallback<Boolean>() {
                                    @Override
                                    public void onSuccess(Boolean aBoolean) {
                                    }
                                });
                            }catch (NullPointerException e){
                                Log.e(ConferenceCallStateMachine.class.getSimpleName(),e.toString());
                            }
                        }else{
                            try {
                                signalRequester.unmuteParticipant(callSession.getConferenceId(), memberId, memberPhone, new RequestCallback<Boolean>() {
                                    @Override
                                    public void onSuccess(Boolean aBoolean) {
                                    }
                                });
                            }catch (NullPointerException e){
                                Log.e(ConferenceCallStateMachine.class.getSimpleName(),e.toString());
                            }
                        }
                        break;
                    case MSG_ADD_PARTICIPANTS:
                        ArrayList<String> inviteeIds = msg.getData().getStringArrayList("ids");
                        ArrayList<String> inviteeNumbers = msg.getData().getStringArrayList("numbers");
                        if (callSession == null) {
                            break;
                        }
                        // Uses a plain ConferenceCallback, so a failure is reported as an ADD
                        // error and never queues MSG_RESET.
                        signalRequester.addParticipants(callSession.getConferenceId(), inviteeIds, inviteeNumbers, new ConferenceCallback<Boolean>() {
                            public void onSuccess(Boolean result) {
                                LogHelper.logError(LOG_TAG, "addParticipants success");
                            }

                            public void onError(ConferenceCallErrorCode code) {
                                LogHelper.logError(LOG_TAG, "addParticipants failed errorCode = " + code);
                                if (uiDispatcher != null) {
                                    uiDispatcher.onError(ConferenceCallOperation.ADD, code);
                                }
                            }
                        });
                        break;
                    case MSG_REMOVE_PARTICIPANT:
                        String removeID = msg.getData().getString("id");
                        String removeNumber = msg.getData().getString("number");
                        if (callSession == null) {
                            break;
                        }
                        // Failures are logged and then passed to RequestCallback, which reports
                        // them with operation NONE and may reset the call.
                        signalRequester.removeParticipant(callSession.getConferenceId(), removeID, removeNumber, new RequestCallback<Boolean>() {
                            public void onError(ConferenceCallErrorCode code) {
                                LogHelper.logError(LOG_TAG, "removeParticipants failed errorCode = " + code);
                                super.onError(code);
                            }

                            public void onSuccess(Boolean result) {
                                LogHelper.logError(LOG_TAG, "removeParticipants success");
                            }
                        });
                        break;
                    case MSG_REDIAL:
                        String redialId = msg.getData().getString("id");
                        String redialNumber = msg.getData().getString("number");
                        try {
                            if (callSession == null) {
                                break;
                            }
                            // Redial failures take the same path as removal failures.
                            signalRequester.redialParticipant(callSession.getConferenceId(), redialId, redialNumber, new RequestCallback<Boolean>() {
                                public void onError(ConferenceCallErrorCode code) {
                                    LogHelper.logError(LOG_TAG, "redial failed errorCode = " + code);
                                    super.onError(code);
                                }

                                public void onSuccess(Boolean result) {
                                    LogHelper.logError(LOG_TAG, "redial success");
                                }
                            });
                        }catch (NullPointerException e){
                            Log.e(ConferenceCallStateMachine.class.getSimpleName(),e.toString());
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
            return true;
        }
    }

    private class IdleState extends State {

        /**
         * Clears the session each time this state is entered, which is how CLOSED, the user's own
         * QUIT and MSG_RESET in activeState drop the call.
         */
        @Override
        public void enter() {
            LogHelper.logError(LOG_TAG,"[" + getName() +"] enter ");
            callSession = null;
        }

        /**
         * Returns true for every message.
         */
        @Override
        public boolean processMessage(android.os.Message msg) {
            LogHelper.logError(LOG_TAG,"[" +getName() + "] processMessage : " + msg.what);
            final String callId;
            final List ids;
            final List numbers;
            Message message;
            ConferenceCallUpdateMessage updateMessage;
            final ConferenceCallParticipantUpdateMessage participantUpdateMessage;
            switch (msg.what) {
                case MSG_START_CALL:
                    // obj must be a ConferenceCallState that already holds the participant ids and
                    // numbers. The call id is generated here, and this user becomes the host.
                    callSession = (ConferenceCallState) msg.obj;
                    callId = generateCallId();
                    callSession.setConferenceId(callId);
                    callSession.setHostId(getCurrentUserId());
                    // ids and numbers are captured so that onSuccess can rebuild the session if it
                    // was cleared while the request was in flight, for example by MSG_STOP_CALL.
                    ids = callSession.getParticipantIds();
                    numbers = callSession.getParticipantNumbers();
                    signalRequester.startConference(callId, ids, numbers, new RequestCallback<ConferenceAccess>() {
                        @Override
                        public void onSuccess(ConferenceAccess addr) {
                            LogHelper.logError(LOG_TAG, "startConferenceCall success callId = " + callId);
                            if (callSession == null) {
                                LogHelper.logError(LOG_TAG, "startConferenceCall onSuccess but callSession is null");
                                callSession = new ConferenceCallState();
                                callSession.setConferenceId(addr.getCallId());
                                callSession.addIds(ids);
                                callSession.addNumbers(numbers);
                                callSession.setHostId(getCurrentUserId());
                            }
                            // The success time is kept as the call's start for the log, and this
                            // user is marked DIALING.
                            callSession.setEndTime(System.currentTimeMillis());
                            callSession.updateParticipant(getCurrentUserId(), null, ConferenceCallParticipantStatus.DIALING);
                            callSession.setStartTime(addr.getExpiredTime());
                            // The move to activeState is queued as MSG_CALL_STARTED so that it
                            // happens while the machine processes a message, not inside this
                            // callback.
                            getHandler().sendEmptyMessage( MSG_CALL_STARTED);
                            if (uiDispatcher != null) {
                                uiDispatcher.onConferenceCallStarting();
                            }
                        }

                        @Override
                        public void onError(ConferenceCallErrorCode code) {
                            LogHelper.logError(LOG_TAG, "startConferenceCall Failed errorCode" +  code);
                            callSession = null;
                            if (uiDispatcher != null) {
                                uiDispatcher.onError(ConferenceCallOperation.CREATE, code);
                            }
                        }

                    });
                    break;
                case MSG_CALL_STARTED:
                    transitionTo(activeState);
                    break;
                case MSG_PARTICIPANT_UPDATE:
                    final Message participantMessage = (Message) msg.obj;
                    participantUpdateMessage = (ConferenceCallParticipantUpdateMessage) participantMessage.getContent();
                    // With no session, only an update saying this user is DIALING opens one. That
                    // session is provisional until the server's status confirms membership.
                    if (callSession == null) {
                        if (getCurrentUserId().equals(participantUpdateMessage.getParticipantId())
                                && participantUpdateMessage.getStatus().equals(ConferenceCallParticipantStatus.DIALING)) {
                            callSession = new ConferenceCallState();
                            callSession.setConferenceId(participantUpdateMessage.getCallId());
                            callSession.updateParticipant(getCurrentUserId(), null, participantUpdateMessage.getStatus());
                            callSession.setEndTime(participantMessage.getSentTime());
                            // The reference is captured so that a late answer is dropped if
                            // callSession was replaced or cleared in the meantime.
                            final ConferenceCallState session = callSession;
                            signalRequester.getConferenceStatus(callSession.getConferenceId(), new ConferenceCallback<ConferenceCallInfo>() {
                                public void onSuccess(ConferenceCallInfo info) {
                                    if (callSession != session) {
                                        return;
                                    }
                                    // This user's status from the update is read before the member
                                    // lists are merged and written back afterwards, so it is
                                    // restored whatever the merge did to it.
                                    ConferenceCallParticipantStatus status = session.getParticipantStatus(getCurrentUserId());
                                    session.addIds(info.getParticipantIds());
                                    session.addNumbers(info.getParticipantNumbers());
                                    // If the server does not list this user, the provisional
                                    // session is dropped and nothing is reported.
                                    if (!session.isParticipant(getCurrentUserId())) {
                                        callSession = null;
                                    } else {
                                        if (status != null) {
                                            session.updateParticipant(getCurrentUserId(), null, status);
                                        }
                                        // The info's call id field is taken as the host id, and
                                        // the app is told the call was received, stamped with the
                                        // sent time of the update.
                                        session.setHostId(info.getCallId());
                                        getHandler().sendEmptyMessage( MSG_CALL_STARTED);
                                        info.setTime(participantMessage.getSentTime());
                                        if (receiveListener != null) {
                                            receiveListener.onConferenceCallReceived(ConferenceCallReceivedType.RECEIVED, info);
                                        }
                                    }
                                }

                                public void onError(ConferenceCallErrorCode code) {
                                    // The session is cleared only if it is still the one this
                                    // request was made for.
                                    if (callSession == session) {
                                        callSession = null;
                                    }
                                }
                            });
                        }
                    } else if (participantUpdateMessage.getCallId().equals(callSession.getConferenceId()) &&
                            getCurrentUserId().equals(participantUpdateMessage.getParticipantId())) {
                        // With a session open, only this user's own updates for the same
                        // conference are applied; all others are ignored here.
                        callSession.updateParticipant(participantUpdateMessage.getParticipantId(), null, participantUpdateMessage.getStatus());
                    }
                    break;
                case MSG_RESUME_CALL:
                    // A resume is only started when no call is known.
                    if (callSession == null) {
                        message = (Message) msg.obj;
                        resumeCall(message);
                    }
                    break;
                case MSG_STOP_CALL:
                    if (callSession != null) {
                        signalRequester.stopConference(callSession.getConferenceId(), new RequestCallback<Boolean>() {
                            public void onError(ConferenceCallErrorCode code) {
                                LogHelper.logError(LOG_TAG, "stopConferenceCall Failed errorCode " + code);
                                super.onError(code);
                            }

                            public void onSuccess(Boolean result) {
                                LogHelper.logError(LOG_TAG, "stopConferenceCall Success");
                            }
                        });
                        // The session is dropped at once, without waiting for the server's answer.
                        callSession = null;
                    }
                    break;
                case MSG_CALL_UPDATE:
                    message = (Message) msg.obj;
                    updateMessage = (ConferenceCallUpdateMessage) message.getContent();
                    // An INITIATING update for the open conference connects it and moves to
                    // activeState.
                    if (callSession != null && callSession.getConferenceId().equals(updateMessage.getCallId())) {
                        if (updateMessage.getStatus().equals(ConferenceCallStatus.INITIATING)) {
                            handleCallConnected(message, updateMessage);
                            transitionTo(activeState);
                        }
                    } else if (updateMessage.getStatus().equals(ConferenceCallStatus.INITIATING) && !TextUtils.isEmpty(updateMessage.getInitiator())) {
                        // Otherwise, an INITIATING update that names an initiator starts a
                        // received call; this branch also runs when a different conference is
                        // open, and replaces it. The initiator becomes host and is marked
                        // CONNECTED, and the sent time is kept as the call's start.
                        callSession = new ConferenceCallState();
                        callSession.setConferenceId(updateMessage.getCallId());
                        callSession.setHostId(updateMessage.getInitiator());
                        callSession.setStatus(updateMessage.getStatus());

                        callSession.addIds(updateMessage.getParticipantIds());
                        callSession.addNumbers(updateMessage.getParticipantNumbers());
                        callSession.updateParticipant(callSession.getHostId(), null, ConferenceCallParticipantStatus.CONNECTED);

                        callSession.setEndTime(message.getSentTime());
                        if (receiveListener != null) {
                            LogHelper.logError(LOG_TAG, "onConferenceCallReceived callId " + updateMessage.getCallId());
                            receiveListener.onConferenceCallReceived(ConferenceCallReceivedType.RECEIVED, new ConferenceCallInfo(callSession.getHostId(), copyParticipantStatuses(), copyParticipantInfos(),message.getSentTime()));
                        }
                        transitionTo(activeState);
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    }
}
