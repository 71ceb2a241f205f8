/*
 * Wraps conference-call management and call signalling as HTTP requests sent through one
 * HttpClientHelper. Each conference method builds a parameter map keyed by call_id, sends it to
 * one fixed path, and adapts the helper's callback to a ConferenceCallback. Along the way it turns
 * an RceErrorCode into a ConferenceCallErrorCode by its integer value. Operations that only
 * acknowledge discard the response body and report true, while start, status and
 * participant-status pass typed data on. getMediaId and sendSignal fulfil IRongCallSignalSender
 * through the same helper and report any failure as -1. The helper is the only state kept, so the
 * calls need no particular order.
 */
package com.mivinia.shougangtong.lib.conference.api;

import android.text.TextUtils;

import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.conference.ConferenceCallErrorCode;
import com.mivinia.shougangtong.lib.conference.model.ConferenceAccess;
import com.mivinia.shougangtong.lib.conference.model.ConferenceCallInfo;
import com.mivinia.shougangtong.lib.conference.model.ConferenceCallParticipantStatus;
import com.mivinia.shougangtong.lib.conference.model.ConferenceCallParticipantStatusInfo;
import com.mivinia.shougangtong.lib.model.internal.GsonBaseInfo;
import com.mivinia.shougangtong.lib.net.HttpClientHelper;

import io.rong.calllib.IRongCallSignalSender;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConferenceCallClient implements IRongCallSignalSender {
    /**
     * Request paths handed to HttpClientHelper, one per operation; MEDIA_ID_PATH is the only one
     * fetched with get, and every other path is posted to.
     */
    private final static String CONFERENCE_START_PATH = "/call/conference/start";
    private final static String CONFERENCE_STOP_PATH = "/call/conference/stop";
    private final static String CONFERENCE_QUIT_PATH = "/call/conference/quit";
    private final static String CONFERENCE_ADD_PATH = "/call/conference/add";
    private final static String CONFERENCE_REMOVE_PATH = "/call/conference/remove";
    private final static String CONFERENCE_REDIAL_PATH = "/call/conference/redial";
    private final static String CONFERENCE_STATUS_PATH = "/call/conference/status";
    private final static String PARTICIPANT_STATUS_PATH = "/call/conference/participant/status";
    private final static String CONFERENCE_MUTE_PATH = "/call/conference/mute";
    private final static String CONFERENCE_UNMUTE_PATH = "/call/conference/unmute";
    private final static String MEDIA_ID_PATH = "/call/voip/media_id";
    private final static String MESSAGES_PATH = "/misc/messages";

    /**
     * Every request in this class goes through this helper. It is package-visible and not final,
     * so code in the same package can swap it between calls.
     */
    HttpClientHelper httpClient;

    public ConferenceCallClient(HttpClientHelper httpClient) {
        this.httpClient = httpClient;
    }

    /**
     * Both lists go into the map exactly as given, even when null or empty; addParticipants leaves
     * empty ones out instead. On success, the ConferenceAccess parsed by the helper is passed
     * through unchanged.
     */
    public void startConference(String roomId, List<String> userIds, List<String> phones, final ConferenceCallback<ConferenceAccess> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("call_id", roomId);
        params.put("participant_ids", userIds);
        params.put("participant_numbers", phones);

        // The anonymous callback adapts the helper's result to the caller's ConferenceCallback. A
        // null callback is allowed; the request is still sent and its outcome is dropped.
        httpClient.post(CONFERENCE_START_PATH, params, new HttpClientHelper.Callback<ConferenceAccess>() {
            @Override
            public void onSuccess(ConferenceAccess data) {
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onFail(RceErrorCode code) {
                if (callback != null) {
                    // Translation is by number: code.getValue() is looked up with
                    // ConferenceCallErrorCode.valueOf, so the result depends on both enums sharing
                    // the same numbering. Every conference method in this class uses this same
                    // translation.
                    callback.onError(ConferenceCallErrorCode.valueOf(code.getValue()));
                }
            }
        });

    }

    public void stopConference(String roomId, final ConferenceCallback<Boolean> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("call_id", roomId);

        // The reply is parsed as GsonBaseInfo only to detect success; its content is ignored and
        // the caller just gets true.
        httpClient.post(CONFERENCE_STOP_PATH, params, new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo data) {
                if (callback != null) {
                    callback.onSuccess(true);
                }
            }

            @Override
            public void onFail(RceErrorCode code) {
                if (callback != null) {
                    callback.onError(ConferenceCallErrorCode.valueOf(code.getValue()));
                }
            }
        });
    }

    /**
     * Each list is optional, and a null or empty one omits its key. For example, userIds [a, b]
     * with an empty phones list sends only call_id and participant_ids.
     */
    public void addParticipants(String roomId, List<String> userIds, List<String> phones, final ConferenceCallback<Boolean> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("call_id", roomId);
        if (userIds != null && userIds.size() > 0)
            params.put("participant_ids", userIds);
        if (phones != null && phones.size() > 0)
            params.put("participant_numbers", phones);

        httpClient.post(CONFERENCE_ADD_PATH, params, new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo data) {
                if (callback != null) {
                    callback.onSuccess(true);
                }
            }

            @Override
            public void onFail(RceErrorCode code) {
                if (callback != null) {
                    callback.onError(ConferenceCallErrorCode.valueOf(code.getValue()));
                }
            }
        });
    }

    /**
     * The participant is picked by buildParams, so it can be named by id, by phone number, or by
     * both, and a blank value leaves its key out.
     */
    public void removeParticipant(String roomId, String participantId, String phone, final ConferenceCallback<Boolean> callback) {
        Map<String, Object> params = buildParams(roomId, participantId, phone);
        httpClient.post(CONFERENCE_REMOVE_PATH, params, new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo data) {
                if (callback != null) {
                    callback.onSuccess(true);
                }
            }

            @Override
            public void onFail(RceErrorCode code) {
                if (callback != null) {
                    callback.onError(ConferenceCallErrorCode.valueOf(code.getValue()));
                }
            }
        });
    }

    /**
     * Sends the same single-participant parameter shape as remove, mute and unmute; only the path
     * differs.
     */
    public void redialParticipant(String roomId, String participantId, String phone, final ConferenceCallback<Boolean> callback) {
        Map<String, Object> params = buildParams(roomId, participantId, phone);
        httpClient.post(CONFERENCE_REDIAL_PATH, params, new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo data) {
                if (callback != null) {
                    callback.onSuccess(true);
                }
            }

            @Override
            public void onFail(RceErrorCode code) {
                if (callback != null) {
                    callback.onError(ConferenceCallErrorCode.valueOf(code.getValue()));
                }
            }
        });
    }

    /**
     * Sends only call_id, like stopConference, and differs from it only in the path.
     */
    public void quitConference(String roomId, final ConferenceCallback<Boolean> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("call_id", roomId);
        httpClient.post(CONFERENCE_QUIT_PATH, params, new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo data) {
                if (callback != null) {
                    callback.onSuccess(true);
                }
            }

            @Override
            public void onFail(RceErrorCode code) {
                if (callback != null) {
                    callback.onError(ConferenceCallErrorCode.valueOf(code.getValue()));
                }
            }
        });
    }


    /**
     * The parameter is named callId here but goes under the same call_id key that the other
     * methods fill from roomId.
     */
    public void getConferenceStatus(String callId, final ConferenceCallback<ConferenceCallInfo> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("call_id", callId);
        httpClient.post(CONFERENCE_STATUS_PATH, params, new HttpClientHelper.Callback<ConferenceCallInfo>() {
            @Override
            public void onSuccess(ConferenceCallInfo data) {
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onFail(RceErrorCode code) {
                if (callback != null) {
                    callback.onError(ConferenceCallErrorCode.valueOf(code.getValue()));
                }
            }
        });
    }

    /**
     * Shares buildParams with remove, redial and unmute, so the same id-or-number rules apply.
     */
    public void muteParticipant(String roomId, String participantId, String phone, final ConferenceCallback<Boolean> callback) {
        Map<String, Object> params = buildParams(roomId, participantId, phone);
        httpClient.post(CONFERENCE_MUTE_PATH, params, new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo data) {
                if (callback != null) {
                    callback.onSuccess(true);
                }
            }

            @Override
            public void onFail(RceErrorCode code) {
                if (callback != null) {
                    callback.onError(ConferenceCallErrorCode.valueOf(code.getValue()));
                }
            }
        });
    }

    /**
     * Mirror of muteParticipant; only the path differs.
     */
    public void unmuteParticipant(String roomId, String participantId, String phone, final ConferenceCallback<Boolean> callback) {
        Map<String, Object> params = buildParams(roomId, participantId, phone);
        httpClient.post(CONFERENCE_UNMUTE_PATH, params, new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo data) {
                if (callback != null) {
                    callback.onSuccess(true);
                }
            }

            @Override
            public void onFail(RceErrorCode code) {
                if (callback != null) {
                    callback.onError(ConferenceCallErrorCode.valueOf(code.getValue()));
                }
            }
        });
    }

    /**
     * The server reply is parsed as ConferenceCallParticipantStatusInfo, and only its status is
     * handed to the caller.
     */
    public void getParticipantStatus(String roomId, String participantId, String phone, final ConferenceCallback<ConferenceCallParticipantStatus> callback) {
        Map<String, Object> params = buildParams(roomId, participantId, phone);
        httpClient.post(PARTICIPANT_STATUS_PATH, params, new HttpClientHelper.Callback<ConferenceCallParticipantStatusInfo>() {
            @Override
            public void onSuccess(ConferenceCallParticipantStatusInfo data) {
                if (callback != null) {
                    callback.onSuccess(data.getStatus());
                }
            }

            @Override
            public void onFail(RceErrorCode code) {
                if (callback != null) {
                    callback.onError(ConferenceCallErrorCode.valueOf(code.getValue()));
                }
            }
        });
    }

    /**
     * RongCallLib 自己的方法
     */
    @Override
    public void getMediaId(final GetMediaIdCallback callback) {
        // Uses a plain GET with no parameters. The Integer result becomes text by string
        // concatenation, so 42 arrives as "42". Any failure loses the RceErrorCode and reports -1.
        httpClient.get(MEDIA_ID_PATH, new HttpClientHelper.Callback<Integer>() {
            @Override
            public void onSuccess(Integer data) {
                callback.onGotMediaId(data + "");
            }

            @Override
            public void onFail(RceErrorCode code) {
                callback.onError(-1);
            }
        });
    }

    @Override
    public void sendSignal(List<String> targetIds, Message content, String pushContent, String pushData, final SendSignalCallback callback) {
        Map<String, Object> params = new HashMap<>();
        // The conversation type is sent as the text form of PRIVATE's numeric value, not as a
        // number.
        params.put("conversation_type", Conversation.ConversationType.PRIVATE.getValue() + "");
        params.put("target_ids", targetIds);
        params.put("object_name", content.getObjectName());
        // The message body comes from the content's own encode(). new String(byte[]) decodes those
        // bytes with the platform default charset.
        params.put("content", new String(content.getContent().encode()));
        params.put("push_content", pushContent);
        params.put("push_data", pushData);
        // persisted is sent as a boolean while include_sender is sent as the number 0; the map
        // keeps whatever types are put in.
        params.put("persisted", false);
        params.put("include_sender", 0);
        httpClient.post(MESSAGES_PATH, params, new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo data) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFail(RceErrorCode code) {
                if (callback != null) {
                    // The failure code is always -1, whatever RceErrorCode the helper returned.
                    callback.onError(-1);
                }
            }
        });
    }

    /**
     * ------ 私有方法  ------
     */
    private Map<String, Object> buildParams(String roomId, String participantId, String phone) {
        // TextUtils.isEmpty treats null and "" the same way, so either one drops its key. For
        // example, ("r1", "", "p1") yields {call_id=r1, participant_number=p1}, and with both
        // blank only call_id is sent.
        Map<String, Object> params = new HashMap<>();
        params.put("call_id", roomId);
        if (!TextUtils.isEmpty(participantId))
            params.put("participant_id", participantId);
        if (!TextUtils.isEmpty(phone))
            params.put("participant_number", phone);
        return params;
    }
}
