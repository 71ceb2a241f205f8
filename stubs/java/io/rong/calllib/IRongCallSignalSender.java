// Stand-in for the call library's signalling hook: the app can carry call signals and media ids itself.
package io.rong.calllib;

import java.util.List;

import io.rong.imlib.model.Message;

public interface IRongCallSignalSender {
    interface GetMediaIdCallback {
        void onGotMediaId(String mediaId);

        void onError(int errorCode);
    }

    interface SendSignalCallback {
        void onSuccess();

        void onError(int errorCode);
    }

    void getMediaId(GetMediaIdCallback callback);

    void sendSignal(List<String> targetIds, Message content, String pushContent, String pushData, SendSignalCallback callback);
}
