// Stand-in for the IM SDK's core listener interfaces.
package io.rong.imlib;

import io.rong.imlib.model.Message;

public interface IRongCoreListener {
    interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left, boolean hasPackage, boolean offline);
    }
}
