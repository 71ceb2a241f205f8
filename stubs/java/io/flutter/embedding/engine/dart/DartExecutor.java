package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Flutter's DartExecutor (the engine is not served): there is no Dart side here, so it only
 * keeps the handler each channel registered, by channel name.
 */
public class DartExecutor implements BinaryMessenger {

    private final Map<String, Object> handlers = new HashMap<>();

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void setMessageHandler(String channel, Object handler) {
        if (handler == null) handlers.remove(channel);
        else handlers.put(channel, handler);
    }

    public Object getMessageHandler(String channel) {
        return handlers.get(channel);
    }
}
