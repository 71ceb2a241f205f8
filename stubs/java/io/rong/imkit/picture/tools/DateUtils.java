// Stand-in for the IM UI kit's picture DateUtils: a duration in milliseconds as mm:ss.
package io.rong.imkit.picture.tools;

public class DateUtils {
    private static final DateUtils INSTANCE = new DateUtils();

    public static DateUtils getInstance() { return INSTANCE; }

    public String formatDurationTime(long durationMs) {
        long s = durationMs / 1000;
        return String.format(java.util.Locale.US, "%02d:%02d", s / 60, s % 60);
    }
}
