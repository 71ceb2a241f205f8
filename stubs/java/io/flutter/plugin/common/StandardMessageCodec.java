package io.flutter.plugin.common;

/** Stand-in for Flutter's standard message codec (not served): INSTANCE is its shared instance. */
public final class StandardMessageCodec {

    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();

    private StandardMessageCodec() {
    }
}
