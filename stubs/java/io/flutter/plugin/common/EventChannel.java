package io.flutter.plugin.common;

/** Stand-in for Flutter's EventChannel (not served): registers a stream handler under a channel name. */
public final class EventChannel {

    public interface EventSink {
        void success(Object event);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void endOfStream();
    }

    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    private final BinaryMessenger messenger;
    private final String name;

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setStreamHandler(StreamHandler handler) {
        // The handler is stored as is and never called; Flutter wraps it and calls onListen when
        // Dart subscribes.
        messenger.setMessageHandler(name, handler);
    }
}
