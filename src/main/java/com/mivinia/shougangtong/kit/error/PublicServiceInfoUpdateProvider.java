package com.mivinia.shougangtong.kit.error;

import com.mivinia.shougangtong.lib.message.PublicServiceInfoUpdateMessage;

import io.rong.imkit.model.ProviderTag;

/**
 * Hidden item for the app account info updates.
 */
@ProviderTag(messageContent = PublicServiceInfoUpdateMessage.class, hide = true, showPortrait = false, showProgress = false, showSummaryWithName = false)
public class PublicServiceInfoUpdateProvider extends HiddenMessageProvider<PublicServiceInfoUpdateMessage> {
}
