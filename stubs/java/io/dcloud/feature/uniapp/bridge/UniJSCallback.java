package io.dcloud.feature.uniapp.bridge;

/** Stand-in for the uni-app SDK's JS callback of a module method (not served). */
public interface UniJSCallback {
    void invoke(Object data);
}
