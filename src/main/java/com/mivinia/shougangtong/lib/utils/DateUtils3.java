package com.mivinia.shougangtong.lib.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Times as lists show them: the clock time today, "昨天" yesterday, the date within the year, the
 * full date before.
 */
public class DateUtils3 {

    private static int daysAgo(long time) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        Calendar now = Calendar.getInstance();
        if (then.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            return now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
        }
        now.add(Calendar.DAY_OF_YEAR, -1);
        if (then.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
            return 1;
        }
        return Integer.MAX_VALUE;
    }

    private static String format(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /**
     * For a conversation list: one short field.
     */
    public static String formatConversationTime(long time, Context context) {
        int days = daysAgo(time);
        if (days == 0) {
            return format(time, "HH:mm");
        } else if (days == 1) {
            return "昨天";
        } else if (days != Integer.MAX_VALUE) {
            return format(time, "MM-dd");
        }
        return format(time, "yyyy-MM-dd");
    }

    /**
     * For a message or pin: the day as above, with the clock time.
     */
    public static String formatTime(long time, Context context) {
        int days = daysAgo(time);
        if (days == 0) {
            return format(time, "HH:mm");
        } else if (days == 1) {
            return "昨天 " + format(time, "HH:mm");
        } else if (days != Integer.MAX_VALUE) {
            return format(time, "MM-dd HH:mm");
        }
        return format(time, "yyyy-MM-dd HH:mm");
    }

    public static String formatDate(Date date, String pattern) {
        return DateUtils.formatDate(date, pattern);
    }
}
