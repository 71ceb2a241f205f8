package io.flutter.plugin.common;

/** Stand-in for Flutter's standard message codec (not served): b is its shared instance. */
public final class p {

    public static final p b = new p();

    private p() {
    }
}
