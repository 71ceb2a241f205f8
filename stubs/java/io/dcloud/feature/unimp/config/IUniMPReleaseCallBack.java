package io.dcloud.feature.unimp.config;

/** Stand-in for the uni-app SDK's release callback (not served): 1 is success. */
public interface IUniMPReleaseCallBack {
    void onCallBack(int code, Object data);
}
