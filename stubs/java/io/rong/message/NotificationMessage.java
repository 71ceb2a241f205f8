// Stand-in for the IM SDK's base of notification contents (shown centred, not as a sender's bubble).
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public abstract class NotificationMessage extends MessageContent {
}
