package io.dcloud.feature.unimp.config;

/** Stand-in for the uni-app SDK's release settings (not served): the wgt package to unpack. */
public class UniMPReleaseConfiguration {
    public String wgtPath;
}
