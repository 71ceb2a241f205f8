// Stand-in for the IM UI kit's Event: the events the kit and the app post on the event bus.
package io.rong.imkit.model;

import android.content.Context;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.RecallNotificationMessage;

public class Event {
    public static class ChangeTokenPwdNotMatch {
        public Context activity;
        public String type;

        public ChangeTokenPwdNotMatch(Context activity, String type) {
            this.activity = activity;
            this.type = type;
        }
    }

    public static class UniAppStartResult {
        public final String appName, appId, wgtPath, message;
        public final boolean success;

        public UniAppStartResult(String appName, String appId, String wgtPath, boolean success, String message) {
            this.appName = appName;
            this.appId = appId;
            this.wgtPath = wgtPath;
            this.success = success;
            this.message = message;
        }
    }

    public static class XXZXUnreadCountUpdate {
        public XXZXUnreadCountUpdate() { }
    }

    public static class setXXZXUnreadCount {
        public final int count;

        public setXXZXUnreadCount(int count) { this.count = count; }
    }

    public static class MessageRecallEvent {
        private final int messageId;
        private final RecallNotificationMessage recallNotificationMessage;
        private final boolean recallSuccess;

        public MessageRecallEvent(int messageId, RecallNotificationMessage message, boolean recallSuccess) {
            this.messageId = messageId;
            this.recallNotificationMessage = message;
            this.recallSuccess = recallSuccess;
        }

        public int getMessageId() { return messageId; }
        public RecallNotificationMessage getRecallNotificationMessage() { return recallNotificationMessage; }
        public boolean isRecallSuccess() { return recallSuccess; }
    }

    public static class RemoteMessageRecallEvent {
        private final int messageId;
        private final RecallNotificationMessage recallNotificationMessage;

        public RemoteMessageRecallEvent(int messageId, RecallNotificationMessage message) {
            this.messageId = messageId;
            this.recallNotificationMessage = message;
        }

        public int getMessageId() { return messageId; }
        public RecallNotificationMessage getRecallNotificationMessage() { return recallNotificationMessage; }
    }

    public static class EmotionAddedEvent {
        public final EmotionInfo emotionInfo;
        public EmotionAddedEvent(EmotionInfo info) { this.emotionInfo = info; }
    }

    public static class EmotionDeletedEvent {
        public final EmotionInfo emotionInfo;
        public EmotionDeletedEvent(EmotionInfo info) { this.emotionInfo = info; }
    }

    public static class EmotionUpdateEvent {
        public final EmotionInfo emotionInfo;
        public EmotionUpdateEvent(EmotionInfo info) { this.emotionInfo = info; }
    }

    public static class HomePageSetEvent {
        private final HomePageSetInfo homePageSetInfo;
        public HomePageSetEvent(HomePageSetInfo info) { this.homePageSetInfo = info; }
        public HomePageSetInfo getHomePageSetInfo() { return homePageSetInfo; }
    }

    public static class PlayAudioEvent {
        public int messageId;
        public boolean continuously;

        public static PlayAudioEvent obtain() { return new PlayAudioEvent(); }
    }

    public static class changeDestructionReadTimeEvent {
        public final Message message;
        public changeDestructionReadTimeEvent(Message message) { this.message = message; }
    }

    public static class AudioListenedEvent {
        public final Message message;
        public AudioListenedEvent(Message message) { this.message = message; }
    }

    public static class ConversationUnreadEvent {
        public final Conversation.ConversationType type;
        public final String targetId;

        public ConversationUnreadEvent(Conversation.ConversationType type, String targetId) {
            this.type = type;
            this.targetId = targetId;
        }
    }

    public static class ConversationRemoveEvent {
        public final Conversation.ConversationType type;
        public final String targetId;

        public ConversationRemoveEvent(Conversation.ConversationType type, String targetId) {
            this.type = type;
            this.targetId = targetId;
        }
    }

    public static class MessageDeleteEvent {
        public final int[] messageIds;
        public MessageDeleteEvent(int[] messageIds) { this.messageIds = messageIds; }
    }

    public static class OnMessageSendProgressEvent {
        public final Message message;
        public final int progress;

        public OnMessageSendProgressEvent(Message message, int progress) {
            this.message = message;
            this.progress = progress;
        }
    }

    public static class MediaFileEvent {
        /** The callback types, as the download screens read them. */
        public static final int SUCCESS = 100, PROGRESS = 101, CANCEL = 102, ERROR = 103;
        private final String uid;
        private final int callBackType;
        private final int progress;

        public MediaFileEvent(String uid, int callBackType, int progress) {
            this.uid = uid;
            this.callBackType = callBackType;
            this.progress = progress;
        }

        public String getUid() { return uid; }
        public int getCallBackType() { return callBackType; }
        public int getProgress() { return progress; }
    }
}
