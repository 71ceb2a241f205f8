/*
 * Sends message-center actions for the current user to a remote HTTP API: deleting chosen
 * messages, deleting one app's messages, deleting all messages, and marking one app's or all
 * messages read. Each static method fills a fresh OkGoUtils.RequestOption with the caller's
 * context, a fixed endpoint URL and form parameters that always include the current RongIM user
 * id. It wraps the caller's callback in an adapter and posts the request URL-encoded. Calls share
 * no state, so they may be made in any order, and the outcome arrives only through the callback.
 */
package com.mivinia.shougangtong.kit.ui.messagecenter;

import android.content.Context;

import io.rong.imkit.RongIM;
import io.rong.imkit.utils.net.MineOkGoStringCallBack;
import io.rong.imkit.utils.net.OkGoUtils;

import java.util.HashMap;
import java.util.List;

public class MessageCenterApi {

    /**
     * Sends the ids as one comma-joined string in the msgIds field, not as repeated form fields.
     */
    public static void deleteMessages(Context context, List<String> msgIds, MineOkGoStringCallBack callBack) {
        OkGoUtils.RequestOption requestOption = new OkGoUtils.RequestOption();
        requestOption.context = context;
        // Every method here turns the loading indicator off, so any progress display is up to the
        // caller.
        requestOption.showLoading = false;

        requestOption.url = "https://api.service.example/api/message/messageCenter/deleteMessages";

        HashMap<String, Object> params = new HashMap<>();
        // The uid is read from RongIM at call time, so the request goes out for whichever user is
        // signed in at that moment.
        params.put("uid", RongIM.getInstance().getCurrentUserId());
        // Starts empty, so a null or empty list sends msgIds as an empty string rather than
        // leaving the field out.
        String ids = "";
        if (msgIds != null) {
            for (int i = 0; i < msgIds.size(); i++) {
                ids = ids + msgIds.get(i);
                // The comma goes only between elements, so there is no trailing separator:
                // ["a","b","c"] gives "a,b,c" and ["a"] gives "a".
                if (i != msgIds.size() - 1) {
                    ids = ids + ",";
                }
            }
        }
        params.put("msgIds", ids);
        requestOption.params = params;

        // onError runs the base handling first and then forwards, while onSuccess forwards only.
        // With a null callBack the response is handled by the base class and then dropped.
        requestOption.mineOkGoStringCallBack = new MineOkGoStringCallBack() {
            @Override
            public void onError(String error) {
                super.onError(error);
                if (callBack != null) {
                    callBack.onError(error);
                }
            }

            @Override
            public void onSuccess(String result, String object) {
                if (callBack != null) {
                    callBack.onSuccess(result, object);
                }
            }
        };
        // Returns right after queuing the request, so the caller must not assume the deletion has
        // happened until onSuccess fires.
        OkGoUtils.postWithUrlEncode(requestOption);

    }

    /**
     * Needs no ids: the server gets only uid, so the scope is every message of the current user.
     */
    public static void markAllRead(Context context, MineOkGoStringCallBack callBack) {
        OkGoUtils.RequestOption requestOption = new OkGoUtils.RequestOption();
        requestOption.context = context;
        requestOption.showLoading = false;

        requestOption.url = "https://api.service.example/api/message/messageCenter/setMsgReadAll";

        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", RongIM.getInstance().getCurrentUserId());
        requestOption.params = params;

        requestOption.mineOkGoStringCallBack = new MineOkGoStringCallBack() {
            @Override
            public void onError(String error) {
                super.onError(error);
                if (callBack != null) {
                    callBack.onError(error);
                }
            }

            @Override
            public void onSuccess(String result, String object) {
                if (callBack != null) {
                    callBack.onSuccess(result, object);
                }
            }
        };
        OkGoUtils.postWithUrlEncode(requestOption);

    }

    /**
     * The app is sent under the lowercase key "appid", and appId is passed through unchecked.
     */
    public static void markAppRead(Context context, String appId, MineOkGoStringCallBack callBack) {
        OkGoUtils.RequestOption requestOption = new OkGoUtils.RequestOption();
        requestOption.context = context;
        requestOption.showLoading = false;

        requestOption.url = "https://api.service.example/api/message/messageCenter/setAppMsgRead";

        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", RongIM.getInstance().getCurrentUserId());
        params.put("appid", appId);
        requestOption.params = params;

        requestOption.mineOkGoStringCallBack = new MineOkGoStringCallBack() {
            @Override
            public void onError(String error) {
                super.onError(error);
                if (callBack != null) {
                    callBack.onError(error);
                }
            }

            @Override
            public void onSuccess(String result, String object) {
                if (callBack != null) {
                    callBack.onSuccess(result, object);
                }
            }
        };
        OkGoUtils.postWithUrlEncode(requestOption);
    }

    /**
     * Sends the same uid and appid parameters as markAppRead; only the endpoint differs, so the
     * two must stay in step if the key names change.
     */
    public static void deleteAppMessages(Context context, String appId, MineOkGoStringCallBack callBack) {
        OkGoUtils.RequestOption requestOption = new OkGoUtils.RequestOption();
        requestOption.context = context;
        requestOption.showLoading = false;

        requestOption.url = "https://api.service.example/api/message/messageCenter/deleteAppMessages";

        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", RongIM.getInstance().getCurrentUserId());
        params.put("appid", appId);
        requestOption.params = params;

        requestOption.mineOkGoStringCallBack = new MineOkGoStringCallBack() {
            @Override
            public void onError(String error) {
                super.onError(error);
                if (callBack != null) {
                    callBack.onError(error);
                }
            }

            @Override
            public void onSuccess(String result, String object) {
                if (callBack != null) {
                    callBack.onSuccess(result, object);
                }
            }
        };
        OkGoUtils.postWithUrlEncode(requestOption);

    }

    /**
     * Like markAllRead, the request carries only uid, so it covers every message of the current
     * user at once.
     */
    public static void deleteAllMessages(Context context, MineOkGoStringCallBack callBack) {
        OkGoUtils.RequestOption requestOption = new OkGoUtils.RequestOption();
        requestOption.context = context;
        requestOption.showLoading = false;

        requestOption.url = "https://api.service.example/api/message/messageCenter/deleteAllMessages";

        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", RongIM.getInstance().getCurrentUserId());
        requestOption.params = params;

        requestOption.mineOkGoStringCallBack = new MineOkGoStringCallBack() {
            @Override
            public void onError(String error) {
                super.onError(error);
                if (callBack != null) {
                    callBack.onError(error);
                }
            }

            @Override
            public void onSuccess(String result, String object) {
                if (callBack != null) {
                    callBack.onSuccess(result, object);
                }
            }
        };
        OkGoUtils.postWithUrlEncode(requestOption);

    }

}
