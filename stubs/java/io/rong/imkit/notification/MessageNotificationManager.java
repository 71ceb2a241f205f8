// Stand-in for the IM UI kit's MessageNotificationManager: the quiet hours within which new messages
// raise no sound; set by RongIM.setNotificationQuietHours.
package io.rong.imkit.notification;

import java.util.Calendar;

public class MessageNotificationManager {
    private static final MessageNotificationManager INSTANCE = new MessageNotificationManager();
    private String startTime;
    private int spanMinutes;

    public static MessageNotificationManager getInstance() { return INSTANCE; }

    /** startTime "HH:mm:ss"; a span of 0 or less turns quiet hours off. */
    public void setNotificationQuietHours(String startTime, int spanMinutes) {
        this.startTime = startTime;
        this.spanMinutes = spanMinutes;
    }

    public String getNotificationQuietHoursStartTime() { return startTime; }

    public int getNotificationQuietHoursSpanTime() { return spanMinutes; }

    public boolean isInQuietTime() {
        if (startTime == null || spanMinutes <= 0) return false;
        String[] p = startTime.split(":");
        int start = Integer.parseInt(p[0]) * 60 + (p.length > 1 ? Integer.parseInt(p[1]) : 0);
        Calendar c = Calendar.getInstance();
        int now = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
        int since = ((now - start) % 1440 + 1440) % 1440;
        return since < spanMinutes;
    }
}
