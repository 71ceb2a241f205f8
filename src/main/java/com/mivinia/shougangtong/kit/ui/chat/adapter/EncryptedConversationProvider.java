package com.mivinia.shougangtong.kit.ui.chat.adapter;

import io.rong.imkit.model.ConversationProviderTag;
import io.rong.imkit.widget.provider.PrivateConversationProvider;

/**
 * Row of an encrypted (one-to-one) conversation in the conversation list: shown like a private
 * chat with the peer.
 */
@ConversationProviderTag(conversationType = "encrypted", portraitPosition = 1)
public class EncryptedConversationProvider extends PrivateConversationProvider {
}
