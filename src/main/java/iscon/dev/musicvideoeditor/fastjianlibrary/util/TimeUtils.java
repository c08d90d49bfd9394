package iscon.dev.musicvideoeditor.fastjianlibrary.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {

    /**
     * Milliseconds as text to "HH:mm:ss"; hours go past 24. "90500" gives "00:01:30".
     */
    public static String formatDuration(String ms) {
        long seconds = Long.valueOf(ms) / 1000;
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * seconds since the epoch, formatted in the local time zone.
     */
    public static String formatTimestamp(long seconds, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(seconds * 1000));
    }
}
