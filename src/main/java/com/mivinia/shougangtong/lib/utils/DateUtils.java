/*
 * Static helpers that format and parse dates with SimpleDateFormat in the default time zone. They
 * also give today's start and end in milliseconds, add minutes, measure the minutes between two
 * times, and build display strings of the form yyyy/MM/dd HH:mm. formatRelativeTime combines
 * these: it shows only HH:mm inside today's bounds and the full string otherwise. Each method
 * creates its own SimpleDateFormat, so no formatter is shared between threads.
 */
package com.mivinia.shougangtong.lib.utils;

import android.annotation.SuppressLint;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
    public static final String DIFF = "diff";

    /**
     * The pattern must be valid for SimpleDateFormat, or the constructor throws
     * IllegalArgumentException.
     */
    public static String formatNow(String pattern) {
        Date now = new Date();
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        return format.format(now);
    }

    /**
     * Returns null when the text does not match the pattern.
     */
    public static Date parseDate(String text, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);

        try {
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * The last millisecond of today in the device's time zone, used as the exclusive upper bound
     * in formatRelativeTime.
     */
    public static long endOfDayMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTimeInMillis();
    }

    /**
     * Midnight at the start of today, used as the exclusive lower bound in formatRelativeTime.
     */
    public static long startOfDayMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static String formatMillis(long millis, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat();
        format.applyPattern(pattern);
        Date date = new Date();
        date.setTime(millis);
        return format.format(date);
    }

    /**
     * Text that cannot be parsed is logged and gives 0 instead of an exception.
     */
    public static long parseToMillis(String text, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat();
        format.applyPattern(pattern);

        String millis;
        try {
            millis = String.valueOf(format.parse(text).getTime());
        } catch (ParseException e) {
            Log.e(DateUtils.class.getSimpleName(), e.toString());
            millis = "0";
        }

        return Long.parseLong(millis);
    }

    @SuppressLint({"SimpleDateFormat"})
    public static boolean isSameYear(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy");
        // Formats the millis as a four-digit year in the default time zone and compares it with
        // the current calendar year.
        int year = Integer.parseInt(format.format(millis));
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.YEAR) == year;
    }

    public static String formatDate(Date date, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        return format.format(date);
    }

    /**
     * Returns whole minutes, rounded down, and 0 when either date is null. For example, start
     * 23:30 and end 00:15 on the same day puts end before start, so a day is added and the result
     * is 45.
     */
    public static long minutesBetween(Date start, Date end) {
        if (start != null && end != null) {
            long diff = 0L;
            if (end.getTime() >= start.getTime()) {
                diff = end.getTime() - start.getTime();
            } else if (end.getTime() < start.getTime()) {
                // end lies before start: treat it as the same time on the next day
                diff = end.getTime() + 86400000L - start.getTime();
            }

            return Math.abs(diff) / 60000L;
        } else {
            return 0L;
        }
    }

    public static Date addMinutes(Date date, int minutes) {
        if (date == null) {
            return null;
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.add(Calendar.MINUTE, minutes);
            return calendar.getTime();
        }
    }

    /**
     * Returns null for null text or text not matching the pattern, otherwise the shifted time in
     * the same pattern; for example "09:50" plus 20 minutes with "HH:mm" gives "10:10".
     */
    public static String addMinutesToString(String text, int minutes, String pattern) {
        if (text == null) {
            return null;
        } else {
            Date date = parseDate(text, pattern);
            if (date == null) {
                return null;
            }
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.add(Calendar.MINUTE, minutes);
            return formatDate(calendar.getTime(), pattern);
        }
    }

    /**
     * The month is taken as 1-based, so a Calendar month needs one added first, as currentDateTime
     * does; for example month 5, day 9, hour 7 and minute 3 give "/05/09 07:03" after the year.
     */
    public static String formatDateTime(int year, int month, int day, int hour, int minute) {
        StringBuilder sb = new StringBuilder();
        sb.append(year);
        sb.append("/");
        sb.append(padTwoDigits(month));
        sb.append("/");
        sb.append(padTwoDigits(day));
        sb.append(" ");
        sb.append(padTwoDigits(hour));
        sb.append(":");
        sb.append(padTwoDigits(minute));
        return sb.toString();
    }

    /**
     * Values 0 to 9 get a leading zero; larger values are written unchanged, so 123 stays "123".
     */
    private static String padTwoDigits(int value) {
        StringBuilder sb = new StringBuilder();
        if (value < 10) {
            sb.append("0");
            sb.append(value);
        } else {
            sb.append(value);
        }

        return sb.toString();
    }

    public static String currentDateTime() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        return formatDateTime(year, month, day, hour, minute);
    }

    public static String formatRelativeTime(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        // Both bounds are exclusive, so a time of exactly midnight or 23:59:59.999 today gets the
        // full date form.
        return millis > startOfDayMillis() && millis < endOfDayMillis() ? padTwoDigits(hour) + ":" + padTwoDigits(minute) : formatDateTime(year, month + 1, day, hour, minute);
    }

    /**
     * Hours 22 to 24 give evening, 0 to 6 before dawn, 7 to 12 morning, and 13 to 21 afternoon;
     * any other value returns null. Hour 6 and hour 12 both belong to the earlier period.
     */
    public static String getDayPeriod(int hour) {
        if (hour >= 22 && hour <= 24) {
            return "晚上";
        } else if (hour >= 0 && hour <= 6) {
            return "凌晨";
        } else if (hour > 6 && hour <= 12) {
            return "上午";
        } else {
            return hour > 12 && hour < 22 ? "下午" : null;
        }
    }
}
