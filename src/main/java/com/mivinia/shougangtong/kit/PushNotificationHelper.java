package com.mivinia.shougangtong.kit;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import io.rong.push.PushType;
import io.rong.push.common.PushCacheHelper;
import io.rong.push.notification.PushNotificationMessage;

/**
 * Shows an arrived push message as a notification of the app. Its tap is sent to RcePushReceiver,
 * which hands it to the push event listener (PushEventHandler) for routing.
 */
public class PushNotificationHelper {

    public static final String ACTION_NOTIFICATION_CLICKED = "com.mivinia.shougangtong.push.NOTIFICATION_CLICKED";
    private static final String CHANNEL_ID = "rce_push";

    /**
     * notificationId 0 gives each conversation (or sender) one notification that newer messages
     * replace; any other value is used as the notification id.
     */
    public static void handleNotification(Context context, PushNotificationMessage message, PushType pushType, int notificationId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null || message == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 26 && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getApplicationInfo().loadLabel(context.getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT));
        }
        String key = !TextUtils.isEmpty(message.getTargetId()) ? message.getTargetId() : message.getSenderId();
        int id = notificationId != 0 ? notificationId : (key == null ? 0 : key.hashCode());

        Intent click = new Intent(ACTION_NOTIFICATION_CLICKED);
        click.setClass(context, RcePushReceiver.class);
        click.putExtra("pushType", pushType.getName());
        click.putExtra("message", message);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, click,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String title = !TextUtils.isEmpty(message.getPushTitle()) ? message.getPushTitle()
                : context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        // The content is hidden when the user chose not to show message details in notifications.
        String content = PushCacheHelper.getInstance().getPushContentShowStatus(context) ? message.getPushContent() : null;
        int icon = context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.stat_notify_chat;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(content)
                .setWhen(message.getReceivedTime() > 0 ? message.getReceivedTime() : System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        manager.notify(id, builder.build());
    }
}
