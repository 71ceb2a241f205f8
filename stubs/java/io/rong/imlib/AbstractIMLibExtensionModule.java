// Stand-in for the IM SDK's library extension module: modules add message types and see received messages.
package io.rong.imlib;

import android.content.Context;

import java.util.List;

import io.rong.imlib.model.HardwareResource;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

public abstract class AbstractIMLibExtensionModule {
    public AbstractIMLibExtensionModule() {
    }

    public void onCreate(Context context, String appKey) {
    }

    public List<Class<? extends MessageContent>> getMessageContentList() {
        return null;
    }

    public boolean onReceiveMessage(Message message, int left, boolean hasPackage, int offline) {
        return false;
    }

    public boolean onRequestHardwareResource(HardwareResource.ResourceType resourceType) {
        return false;
    }

    public void onServiceConnected(Context context, IHandler handler, IRongCoreListener.OnReceiveMessageListener listener) {
    }

    public void onDestroy() {
    }

    public void onDisconnect() {
    }
}
