package com.mivinia.shougangtong.kit.error;

import com.mivinia.shougangtong.lib.message.RCEMultiClientMessage;

import io.rong.imkit.model.ProviderTag;

/**
 * Hidden item for the computer client's login and lock notices.
 */
@ProviderTag(messageContent = RCEMultiClientMessage.class, hide = true, showPortrait = false, showProgress = false, showSummaryWithName = false)
public class RceMultiClientProvider extends HiddenMessageProvider<RCEMultiClientMessage> {
}
