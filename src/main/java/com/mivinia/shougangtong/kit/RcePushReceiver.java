package com.mivinia.shougangtong.kit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mivinia.shougangtong.kit.ui.MainActivity;
import com.mivinia.shougangtong.lib.model.Event;

import io.rong.eventbus.EventBus;
import io.rong.push.PushEventListener;
import io.rong.push.PushType;
import io.rong.push.RongPushClient;
import io.rong.push.notification.PushNotificationMessage;

/**
 * Receives the push broadcasts inside the app: a tap on a notification of PushNotificationHelper
 * goes to the push event listener (PushEventHandler), or to the main screen without one; a click
 * that PushEventHandler could not route opens the main screen on its chat tab; a failed Huawei push connection marks that
 * HMS Core needs resolving, which the main screen does on ResolveHWPushEvent.
 */
public class RcePushReceiver extends BroadcastReceiver {

    public static final String ACTION_MESSAGE_CLICKED = "io.rong.push.intent.MESSAGE_CLICKED";
    public static final String ACTION_THIRD_PARTY_PUSH_STATE = "io.rong.push.intent.THIRD_PARTY_PUSH_STATE";

    /** Set when the Huawei push channel failed to connect; cleared by MainActivity once resolved. */
    public static boolean needUpdate = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (PushNotificationHelper.ACTION_NOTIFICATION_CLICKED.equals(action)) {
            PushNotificationMessage message = intent.getParcelableExtra("message");
            PushEventListener listener = RongPushClient.getPushEventListener();
            if (listener == null || message == null || !listener.onNotificationMessageClicked(context, PushType.RONG, message)) {
                openMain(context);
            }
        } else if (ACTION_MESSAGE_CLICKED.equals(action)) {
            openMain(context);
        } else if (ACTION_THIRD_PARTY_PUSH_STATE.equals(action)) {
            long resultCode = intent.getLongExtra("resultCode", 0);
            if ("HW".equals(intent.getStringExtra("pushType")) && resultCode != 0) {
                needUpdate = true;
                Event.ResolveHWPushEvent event = new Event.ResolveHWPushEvent();
                event.setErrorCode(resultCode);
                EventBus.getDefault().post(event);
            }
        }
    }

    private static void openMain(Context context) {
        Intent main = new Intent(context, MainActivity.class);
        main.putExtra(MainActivity.INITIAL_TAB_INDEX, MainActivity.TAB_CHATS_INDEX);
        main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(main);
    }
}
