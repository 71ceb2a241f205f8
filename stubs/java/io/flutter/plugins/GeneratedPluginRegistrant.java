package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

/** Stand-in for the Flutter tool's generated plugin registrant: the app uses no Flutter plugins. */
public final class GeneratedPluginRegistrant {

    private GeneratedPluginRegistrant() {
    }

    public static void registerWith(FlutterEngine flutterEngine) {
    }
}
