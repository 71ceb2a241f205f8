package com.mivinia.shougangtong.kit.error;

import com.mivinia.shougangtong.lib.message.RCEDeviceMonitorMessage;

import io.rong.imkit.model.ProviderTag;

/**
 * Hidden item for the device clear and lock commands (MainActivity acts on them).
 */
@ProviderTag(messageContent = RCEDeviceMonitorMessage.class, hide = true, showPortrait = false, showProgress = false, showSummaryWithName = false)
public class RceDeviceMonitorProvider extends HiddenMessageProvider<RCEDeviceMonitorMessage> {
}
