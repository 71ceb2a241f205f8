package io.flutter.plugin.common;

/** Stand-in for Flutter's MethodChannel (not served): registers a method-call handler under a channel name. */
public class MethodChannel {

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        // The handler is stored as is and never called; Flutter wraps it and calls it for each
        // incoming call.
        messenger.setMessageHandler(name, handler);
    }
}
