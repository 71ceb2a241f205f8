package com.mivinia.shougangtong.kit.error;

import com.mivinia.shougangtong.lib.message.UserTypeChangedMessage;

import io.rong.imkit.model.ProviderTag;

/**
 * Hidden item for the user-type change notice (MainActivity acts on it).
 */
@ProviderTag(messageContent = UserTypeChangedMessage.class, hide = true, showPortrait = false, showProgress = false, showSummaryWithName = false)
public class UserTypeChangedProvider extends HiddenMessageProvider<UserTypeChangedMessage> {
}
