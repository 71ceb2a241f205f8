// Stand-in for the IM SDK's push client. There is no vendor push service here: notifications the app asks for
// are posted to the device's NotificationManager (after the listener's preNotificationMessageArrived), vendor
// hooks (HMS update, Huawei click statistics) only log.
package io.rong.push;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import io.rong.push.common.PushCacheHelper;
import io.rong.push.notification.PushNotificationMessage;

public class RongPushClient {
    private static final String TAG = "RongPushClient";
    private static final String CHANNEL = "rc_notification_id";
    private static PushEventListener pushEventListener;

    public enum ConversationType {
        NONE(0, "none"), PRIVATE(1, "private"), DISCUSSION(2, "discussion"), GROUP(3, "group"),
        CHATROOM(4, "chatroom"), CUSTOMER_SERVICE(5, "customer_service"), SYSTEM(6, "system"),
        APP_PUBLIC_SERVICE(7, "app_public_service"), PUBLIC_SERVICE(8, "public_service"),
        PUSH_SERVICE(9, "push_service"), ENCRYPTED(11, "encrypted");

        private final int value;
        private final String name;

        ConversationType(int value, String name) {
            this.value = value;
            this.name = name;
        }

        public int getValue() { return value; }

        public String getName() { return name; }

        public static ConversationType setValue(int code) {
            for (ConversationType t : values()) if (t.value == code) return t;
            return PRIVATE;
        }
    }

    public static void setPushEventListener(PushEventListener listener) {
        pushEventListener = listener;
    }

    public static PushEventListener getPushEventListener() {
        return pushEventListener;
    }

    /** Posts the notification (unless the listener shows it itself); a tap opens the conversation uri. */
    public static void sendNotification(Context context, PushNotificationMessage message) {
        PushEventListener l = pushEventListener;
        if (l != null && l.preNotificationMessageArrived(context, PushType.RONG, message)) return;
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) return;
        if (Build.VERSION.SDK_INT >= 26 && nm.getNotificationChannel(CHANNEL) == null) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL, "Messages", NotificationManager.IMPORTANCE_DEFAULT));
        }
        String type = message.getConversationType() == null ? "private" : message.getConversationType().getName();
        Uri uri = Uri.parse("rong://" + context.getPackageName()).buildUpon().appendPath("conversation")
                .appendPath(type).appendQueryParameter("targetId", message.getTargetId()).build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).setPackage(context.getPackageName());
        intent.putExtra("message", message.getPushData());
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String content = PushCacheHelper.getInstance().getPushContentShowStatus(context) ? message.getPushContent() : null;
        NotificationCompat.Builder b = new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(message.getPushTitle())
                .setContentText(content)
                .setAutoCancel(true)
                .setContentIntent(pi);
        String key = message.getTargetId() == null ? String.valueOf(message.getReceivedTime()) : message.getTargetId();
        nm.notify(key.hashCode(), b.build());
        if (l != null) l.afterNotificationMessageArrived(context, PushType.RONG, message);
    }

    public static void recordHWNotificationEvent(Intent intent) {
        Log.d(TAG, "no vendor push here; notification click not recorded: " + intent);
    }

    public static void resolveHMSCoreUpdate(Activity activity) {
        Log.d(TAG, "no vendor push here; nothing to update");
    }
}
