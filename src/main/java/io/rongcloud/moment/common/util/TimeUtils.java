/*
 * Turns millisecond timestamps into display strings for feed items and answers simple calendar
 * questions. getDayRange sorts a date into today, yesterday or other by comparing it with local
 * midnights. formatWithOptions uses that result, plus year, month and week-of-month checks, to
 * pick a clock time, a yesterday label, a weekday, a month/day or a full date. formatRelativeTime
 * takes a separate path that yields minute counts for the last hour and resource-defined patterns
 * otherwise. Calendar work uses the device's default time zone, while labels and layout come from
 * the given Context's resources, its locale's country and the system 12/24-hour setting.
 */
package io.rongcloud.moment.common.util;

import android.content.Context;
import android.content.res.Configuration;
import android.provider.Settings;

import io.rongcloud.moment.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
    /**
     * 壹秒中的毫秒数
     */
    private static final long MILLIS_PER_SECOND = 1000L;

    /**
     * 壹分钟中的毫秒数
     */
    private static final long MILLIS_PER_MINUTE = 60 * MILLIS_PER_SECOND;

    /**
     * 壹小时中的毫秒数
     */
    private static final long MILLIS_PER_HOUR = 60 * MILLIS_PER_MINUTE;

    /**
     * 今天
     */
    private static final int DAY_RANGE_TODAY = 6;

    /**
     * 昨天
     */
    private static final int DAY_RANGE_YESTERDAY = 15;

    /**
     * 其他
     */
    private static final int DAY_RANGE_OTHER = 2014;

    /**
     * 根据时间取得该时间的类型
     */
    public static int getDayRange(Date date) {
        //今天开始的毫秒数
        Calendar today = Calendar.getInstance();
        // Clearing hour, minute, second and millisecond turns the current instant into local
        // midnight; the same four sets follow for yesterday and tomorrow, so all three boundaries
        // are exact day starts.
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);

        //昨天开始的毫秒数
        Calendar yesterday = Calendar.getInstance();
        // Adding -1 to DATE lets Calendar roll back across month and year ends, e.g. 1 March
        // becomes the last day of February, before the time is cleared.
        yesterday.add(Calendar.DATE, -1);
        yesterday.set(Calendar.HOUR_OF_DAY, 0);
        yesterday.set(Calendar.MINUTE, 0);
        yesterday.set(Calendar.SECOND, 0);
        yesterday.set(Calendar.MILLISECOND, 0);

        //明天开始的毫秒数
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, +1);
        tomorrow.set(Calendar.HOUR_OF_DAY, 0);
        tomorrow.set(Calendar.MINUTE, 0);
        tomorrow.set(Calendar.SECOND, 0);
        tomorrow.set(Calendar.MILLISECOND, 0);

        //某天的毫秒数
        Calendar someday = Calendar.getInstance();
        someday.setTime(date);

        // The checks run from the earliest boundary up, so each later branch only sees dates at or
        // after the previous boundary: before yesterday's midnight is other, before today's is
        // yesterday, before tomorrow's is today.
        if (someday.before(yesterday)) {
            return DAY_RANGE_OTHER;
        } else if (someday.before(today)) {
            return DAY_RANGE_YESTERDAY;
        } else if (someday.before(tomorrow)) {
            return DAY_RANGE_TODAY;
        } else {
            // Dates from tomorrow's midnight onward get the same code as older dates, so this
            // value alone cannot tell past from future; the three codes are only compared for
            // equality in this class.
            return DAY_RANGE_OTHER;
        }
    }

    /**
     * 日期格式化
     */
    public static String formatDate(long then, Context context) {
        // Passing false means yesterday and older dates show no clock time; today's entries show
        // only the clock time either way.
        return formatWithOptions(then, false, context);
    }

    /**
     * 获取从现在开始距离某时间的天数
     */
    public static long getDayDifference(long then) {
        // The day length is measured from now by Calendar, so it is normally 86,400,000 ms but
        // differs on a daylight-saving change day.
        long day_time = getUnitLengthMillis(Calendar.DAY_OF_YEAR);
        long now = Calendar.getInstance().getTimeInMillis();
        // Both values are divided down to whole days since the epoch before subtracting, so the
        // count steps at fixed epoch-day boundaries rather than local midnight; then = now + 1.5
        // days gives 1 or 2 depending on the time of day.
        return (then / day_time) - (now / day_time);
    }

    /**
     * 将时间格式化成HH:mm的格式（时间格式化）
     */
    private static String formatClockTime(long then, Context context) {
        // Zero and negative timestamps count as unset and give an empty string instead of a 1970
        // time.
        if (then <= 0) {
            return "";
        }
        Date date = new Date(then);
        String date_time = null;
        String formatTime = "";
        // A 24-hour setting uses the plain HH:mm pattern; otherwise hour and minute are built by
        // hand so a period label from resources can be attached.
        if (is24HourFormat(context)) {
            date_time = formatDateWithPattern(date, "HH:mm");
            formatTime = date_time;
        } else {
            // 时，分
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(then);
            // Calendar.HOUR runs 0 to 11 within each half day, so midnight and noon both read 0
            // and are changed to 12 below.
            int hour = calendar.get(Calendar.HOUR);
            String ampm = null;
            // AM_PM 0 is the morning half: hours 0 to 5 get the daybreak label and 6 to 11 the
            // morning label; the afternoon half splits into noon at hour 0, then 1 to 5 and 6 to
            // 11, so every hour gets a label.
            if (calendar.get(Calendar.AM_PM) == 0) {
                if (hour < 6) {
                    if (hour == 0) {
                        hour = 12;
                    }
                    ampm = context.getResources().getString(
                            R.string.rc_moment_daybreak_format);// 凌晨
                } else if (hour >= 6 && hour < 12) {
                    ampm = context.getResources().getString(
                            R.string.rc_moment_morning_format);// 上午
                }
            } else {
                if (hour == 0) {
                    hour = 12;
                    ampm = context.getResources()
                            .getString(R.string.rc_moment_noon_format);// 正午
                } else if (hour >= 1 && hour <= 5) {
                    ampm = context.getResources().getString(
                            R.string.rc_moment_afternoon_format);// 下午
                } else if (hour >= 6 && hour <= 11) {
                    ampm = context.getResources().getString(
                            R.string.rc_moment_night_format);// 晚上
                }
            }
            int minute = calendar.get(Calendar.MINUTE);
            String minuteText = Integer.toString(minute);
            // Minutes under 10 get a leading zero, so 9:05 is not shown as 9:5.
            String min = minute < 10 ? "0" + minuteText : minuteText;
            date_time = Integer.toString(hour) + ":" + min;
            // 中国地区时段在前，其他地区时段在后
            Configuration config = context.getResources().getConfiguration();
            // Only the country code CN puts the period label before the time with no space; every
            // other country gets the time, a space, then the label.
            String language = config.locale.getCountry();
            if (language.equals("CN")) {
                formatTime = ampm + date_time;
            } else {
                formatTime = date_time + " " + ampm;
            }
        }
        return formatTime;
    }

    /**
     * Yesterday is checked first, then a same-day entry within an hour shows minutes and an older
     * same-day entry shows hour and minute; every other date uses the this-year calendar pattern,
     * whatever its year.
     */
    public static String formatRelativeTime(long then, Context context) {
        long now = System.currentTimeMillis();
        String result = "";
        Calendar thenCalendar = toCalendar(then);
        Calendar nowCalendar = toCalendar(now);
        // Subtracting one day from a copy of now and comparing year plus day-of-year catches
        // yesterday even on 1 January, when yesterday belongs to the previous year.
        Calendar yesterdayCalendar = toCalendar(now);
        yesterdayCalendar.add(Calendar.DAY_OF_MONTH, -1);
        if (thenCalendar.get(Calendar.YEAR) == yesterdayCalendar.get(Calendar.YEAR)
                && thenCalendar.get(Calendar.DAY_OF_YEAR) == yesterdayCalendar.get(Calendar.DAY_OF_YEAR)) {
            // Yesterday, also across the end of a month or year
            result = formatDateByResource(context, then,
                    R.string.rc_moment_time_yesterday);
        } else if (thenCalendar.get(Calendar.YEAR) == nowCalendar.get(Calendar.YEAR)) {
            if (thenCalendar.get(Calendar.MONTH) == nowCalendar.get(Calendar.MONTH)) {
                if (thenCalendar.get(Calendar.DAY_OF_MONTH) == nowCalendar.get(Calendar.DAY_OF_MONTH)) {
                    // Today
                    long duration = now - then;
                    // Math.abs lets timestamps up to an hour on either side of now into the minute
                    // branch.
                    if (Math.abs(duration) < MILLIS_PER_HOUR) {
                        // Integer division truncates, so 119 seconds ago gives 1 and the
                        // single-minute text, while 150 seconds gives 2 and the plural format with
                        // 2 filled in.
                        int min = (int) (duration / MILLIS_PER_MINUTE);
                        if (min < 2) {
                            result = context.getResources().getString(
                                    R.string.rc_moment_time_format_minute);
                        } else {
                            result = String.format(context.getResources()
                                    .getString(R.string.rc_moment_time_format_minutes), min);
                        }
                    } else {
                        result = formatDateByResource(
                                context,
                                then,
                                R.string.rc_moment_time_format_hour_minute);
                    }
                } else {
                    // A different day in the same month, a different month, and a different year
                    // all end in this same pattern resource.
                    result = formatDateByResource(context, then,
                            R.string.rc_moment_time_format_this_year_calendar);
                }
            } else {
                result = formatDateByResource(context, then,
                        R.string.rc_moment_time_format_this_year_calendar);
            }
        } else {
            result = formatDateByResource(context, then,
                    R.string.rc_moment_time_format_this_year_calendar);
        }
        return result;
    }

    /**
     * 获取星期
     */
    private static String getWeekdayName(int dayOfWeek, Context context) {
        String result = "";
        // Matches Calendar's SUNDAY to SATURDAY constants; any other value leaves the empty
        // string.
        switch (dayOfWeek) {
            case Calendar.SUNDAY:
                result = context.getResources().getString(
                        R.string.rc_moment_sunday_format);
                break;
            case Calendar.MONDAY:
                result = context.getResources().getString(
                        R.string.rc_moment_monday_format);
                break;
            case Calendar.TUESDAY:
                result = context.getResources().getString(
                        R.string.rc_moment_tuesday_format);
                break;
            case Calendar.WEDNESDAY:
                result = context.getResources().getString(
                        R.string.rc_moment_wednesday_format);
                break;
            case Calendar.THURSDAY:
                result = context.getResources().getString(
                        R.string.rc_moment_thursday_format);
                break;
            case Calendar.FRIDAY:
                result = context.getResources().getString(
                        R.string.rc_moment_friday_format);
                break;
            case Calendar.SATURDAY:
                result = context.getResources().getString(
                        R.string.rc_moment_saturday_format);
                break;
        }
        return result;
    }

    /**
     * 是否24小时显示
     */
    public static boolean is24HourFormat(Context context) {
        String value = Settings.System.getString(context.getContentResolver(),
                Settings.System.TIME_12_24);
        // An unset setting reads as null and counts as 12-hour, as does any value other than 24.
        if (value != null && value.equals("24")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * isShowTime only adds a clock time for yesterday and older dates, since the today case
     * already is a clock time.
     */
    private static String formatWithOptions(long then, boolean isShowTime, Context context) {
        String formatTime = null;
        String date_time = null;
        if (then <= 0) {
            return "";
        }
        Date date = new Date(then);
        // The day range picks the main branch; the year, month and week fields below are only read
        // in the other range.
        int time = getDayRange(date);
        long now = System.currentTimeMillis();
        // 日期计算
        Calendar calendar_now = Calendar.getInstance();
        Calendar calendar_then = Calendar.getInstance();
        calendar_then.setTimeInMillis(then);
        calendar_now.setTimeInMillis(now);
        int month = calendar_then.get(Calendar.MONTH);
        int year = calendar_then.get(Calendar.YEAR);
        // WEEK_OF_MONTH depends on the default locale's first day of the week, so whether two
        // dates share a week follows that setting.
        int week = calendar_then.get(Calendar.WEEK_OF_MONTH);
        int month_now = calendar_now.get(Calendar.MONTH);
        int year_now = calendar_now.get(Calendar.YEAR);
        int week_now = calendar_now.get(Calendar.WEEK_OF_MONTH);
        switch (time) {
            case DAY_RANGE_TODAY: {
                date_time = formatClockTime(then, context);
                formatTime = date_time;
            }
            break;
            case DAY_RANGE_YESTERDAY: {
                date_time = context.getResources().getString(
                        R.string.rc_moment_yesterday_format);
                formatTime = date_time;
                if (isShowTime) {
                    formatTime += " " + formatClockTime(then, context);
                }
            }
            break;
            // Besides days before yesterday, this branch also gets dates from tomorrow on, which
            // follow the same year, month and week rules.
            case DAY_RANGE_OTHER: {
                if (year == year_now) {
                    // Only a date in the same year, month and week-of-month as now shows a weekday
                    // name; on a Friday, the Tuesday of the same week shows the Tuesday label,
                    // while a date in an earlier week shows month and day.
                    if ((month != month_now) || (week != week_now)) {
                        Configuration config = context.getResources()
                                .getConfiguration();
                        String language = config.locale.getCountry();

                        // For CN the pattern is built from M and d with localized unit strings
                        // from resources; other countries get M/d.
                        if (language.equals("CN")) {
                            date_time = formatDateWithPattern(date, "M"
                                    + context.getResources().getString(
                                    R.string.rc_moment_month_format)
                                    + "d"
                                    + context.getResources().getString(
                                    R.string.rc_moment_day_format));
                            formatTime = date_time;
                        } else {
                            date_time = formatDateWithPattern(date, "M/d");
                            formatTime = date_time;
                        }
                    } else {
                        // 星期
                        date_time = getWeekdayName(
                                calendar_then.get(Calendar.DAY_OF_WEEK),
                                context);
                        formatTime = date_time;
                    }
                } else {
                    Configuration config = context.getResources()
                            .getConfiguration();
                    String language = config.locale.getCountry();

                    if (language.equals("CN")) {
                        date_time = formatDateWithPattern(
                                date,
                                "yyyy"
                                        + context
                                        .getResources()
                                        .getString(
                                                R.string.rc_moment_year_format)
                                        + "M"
                                        + context
                                        .getResources()
                                        .getString(
                                                R.string.rc_moment_month_format)
                                        + "d"
                                        + context
                                        .getResources()
                                        .getString(
                                                R.string.rc_moment_day_format));
                        formatTime = date_time;
                    } else {
                        // Dates in another year include the year: yyyy with unit strings for CN,
                        // two-digit M/d/yy elsewhere.
                        date_time = formatDateWithPattern(date, "M/d/yy");
                        formatTime = date_time;
                    }

                }
                if (isShowTime) {
                    formatTime += " " + formatClockTime(then, context);
                }
            }
            break;
        }
        return formatTime;
    }

    /**
     * 格式化时间
     */
    public static String formatDateTime(long then, Context context) {
        // Unlike formatDate, yesterday and older dates get a space and the clock time appended.
        return formatWithOptions(then, true, context);
    }

    /**
     * 判断时间是否超出范围
     *
     * @param msg       消息的时间戳
     * @param lastMsg   最后一条消息的时间戳
     * @param timeRange 时间限制范围（单位为秒）
     */
    public static boolean isTimeGapExceeded(long msg, long lastMsg,
                                            int timeRange) {
        // Timestamps in different day ranges always count as exceeded; within one range only the
        // gap counts, and the other range spans all days before yesterday and from tomorrow on, so
        // two such timestamps are compared by gap alone.
        if (getDayRange(new Date(msg)) == getDayRange(new Date(lastMsg))) {
            // timeRange is in seconds and scaled to milliseconds; a gap equal to the range, or a
            // negative gap where msg is older than lastMsg, gives false.
            return ((msg - lastMsg) > (timeRange * 1000)) ? true
                    : false;
        } else
            return true;
    }

    /**
     * 获取日
     */
    public static int getDayOfMonth(long date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 获取月数
     */
    public static int getMonthOfYear(long date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        // Calendar.MONTH is zero-based, so one is added to return 1 for January through 12 for
        // December.
        return calendar.get(Calendar.MONTH) + 1;
    }

    /**
     * Measures one unit by adding it to the current time and subtracting, so the result is the
     * real length of that unit starting now rather than a fixed constant.
     */
    private static long getUnitLengthMillis(int unit) {
        Calendar calendar = Calendar.getInstance();
        long start = calendar.getTimeInMillis();
        calendar.add(unit, 1);
        long end = calendar.getTimeInMillis();
        return end - start;
    }

    /**
     * 转换时间戳到Calendar
     */
    public static Calendar toCalendar(Long time) {
        Date date = new Date(time);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    /**
     * 格式化日期
     */
    public static String formatDateWithPattern(Date date, String format) {
        // A new SimpleDateFormat per call uses the default locale and time zone, and no formatter
        // instance is shared between callers.
        return new SimpleDateFormat(format).format(date);
    }

    /**
     * 格式化日期
     */
    public static String formatDateByResource(Context context, long time, int resourceId) {
        // The pattern comes from a string resource and is always formatted with Locale.CHINA, so
        // any month or weekday names the pattern asks for render in Chinese whatever the device
        // language.
        SimpleDateFormat format = new SimpleDateFormat(context.getString(resourceId), Locale.CHINA);
        return format.format(time);
    }

}
