package io.dcloud.feature.sdk;

/** Stand-in for the uni-app SDK's callback holder (not served). */
public interface Interface {

    interface IDCUniMPPreInitCallback {
        void onInitFinished(boolean isSuccess);
    }
}
