package io.flutter.plugin.common;

/** Stand-in for Flutter's BinaryMessenger (the engine is not served): where channels register their handlers. */
public interface BinaryMessenger {
    void setMessageHandler(String channel, Object handler);
}
