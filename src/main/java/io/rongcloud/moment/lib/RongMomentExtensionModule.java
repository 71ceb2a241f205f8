/*
 * Plugs moments into the IM library as an extension module. It registers the two moment message
 * classes and forwards every received message to the MomentsManager singleton. onCreate must run
 * before onReceiveMessage, because the manager reference is fetched there. The remaining lifecycle
 * callbacks do nothing, and no hardware resource is claimed.
 */
package io.rongcloud.moment.lib;

import android.content.Context;

import io.rong.imlib.AbstractIMLibExtensionModule;
import io.rong.imlib.IHandler;
import io.rong.imlib.IRongCoreListener;
import io.rong.imlib.model.HardwareResource;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rongcloud.moment.lib.message.MomentsCommentMessage;
import io.rongcloud.moment.lib.message.MomentsUpdateMessage;

import java.util.ArrayList;
import java.util.List;

public class RongMomentExtensionModule extends AbstractIMLibExtensionModule {

  private MomentsManager momentClient;

  @Override
  public List<Class<? extends MessageContent>> getMessageContentList() {
    // Declares the moment message types so the IM library can decode them.
    List<Class<? extends MessageContent>> list = new ArrayList<Class<? extends MessageContent>>();
    list.add(MomentsUpdateMessage.class);
    list.add(MomentsCommentMessage.class);
    return list;
  }

  @Override public void onCreate(Context context, String appKey) {
    momentClient = MomentsManager.getInstance();
  }

  @Override
  public boolean onReceiveMessage(Message message, int left, boolean hasPackage, int offline) {
    // Every message is handed to the manager whatever its type, and this method returns true
    // regardless of the outcome.
    momentClient.onMessageReceived(message, left, hasPackage, offline);
    return true;
  }

  @Override
  public boolean onRequestHardwareResource(HardwareResource.ResourceType resourceType) {
    return false;
  }

  @Override
  public void onServiceConnected(Context context, IHandler iHandler,
      IRongCoreListener.OnReceiveMessageListener onReceiveMessageListener) {

  }

  @Override public void onDestroy() {

  }

  @Override
  public void onDisconnect() {

  }

}
