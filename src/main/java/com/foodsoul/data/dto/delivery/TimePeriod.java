package com.foodsoul.data.dto.delivery;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.Calendar;

/**
 * A span of one day from "HH:mm" to "HH:mm", kept both as text and as milliseconds since midnight.
 * Written in Java so that Kotlin callers can use both the property form (begin, isAllDay) and the
 * getter form (getBegin(), isAllDay()). Read from and written to JSON by TimePeriodSerializer.
 */
public class TimePeriod implements Serializable {

    private static final long MINUTE_MILLIS = 60_000L;
    private static final long HOUR_MILLIS = 60 * MINUTE_MILLIS;
    /** 23:59, the latest end a day's period can have. */
    private static final long END_OF_DAY = 23 * HOUR_MILLIS + 59 * MINUTE_MILLIS;

    private final String beginString;
    private final String endString;
    private final long begin;
    private final long end;

    public TimePeriod(@NonNull String beginString, @NonNull String endString) {
        this.beginString = beginString.trim();
        this.endString = endString.trim();
        this.begin = parseMillis(this.beginString);
        this.end = parseMillis(this.endString);
    }

    /** Parses "HH:mm - HH:mm". */
    public TimePeriod(@NonNull String period) {
        this(beginOf(period), endOf(period));
    }

    /** A period with no hours: a day off. */
    @NonNull
    public static TimePeriod empty() {
        return new TimePeriod("", "");
    }

    /** Milliseconds since midnight of a "HH:mm" text; 0 when the text is not a time. */
    public static long parseMillis(@NonNull String time) {
        String[] parts = time.split(":");
        if (parts.length < 2) {
            return 0L;
        }
        try {
            return Integer.parseInt(parts[0].trim()) * HOUR_MILLIS + Integer.parseInt(parts[1].trim()) * MINUTE_MILLIS;
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    private static String beginOf(String period) {
        int dash = period.indexOf('-');
        return dash < 0 ? period : period.substring(0, dash);
    }

    private static String endOf(String period) {
        int dash = period.indexOf('-');
        return dash < 0 ? "" : period.substring(dash + 1);
    }

    /** Start, in milliseconds since midnight. */
    public long getBegin() {
        return begin;
    }

    /** End, in milliseconds since midnight. */
    public long getEnd() {
        return end;
    }

    @NonNull
    public String getBeginString() {
        return beginString;
    }

    @NonNull
    public String getEndString() {
        return endString;
    }

    /** No working hours: the period is empty or ends where it begins. */
    public boolean isDayOff() {
        return beginString.isEmpty() || endString.isEmpty() || begin == end;
    }

    /** Works round the clock: from 00:00 to 23:59. */
    public boolean isAllDay() {
        return !isDayOff() && begin == 0L && end >= END_OF_DAY;
    }

    /**
     * Whether the time of day of [calendar] (to the minute) falls in this period. When [isStart] is true the
     * period opens at [begin] and the opening minute itself is not inside; a period that continues the
     * previous day ([isStart] false) includes its first minute.
     */
    public boolean isCurrentTimeBetweenTimePeriod(@NonNull Calendar calendar, boolean isStart) {
        if (isDayOff()) {
            return false;
        }
        long time = calendar.get(Calendar.HOUR_OF_DAY) * HOUR_MILLIS + calendar.get(Calendar.MINUTE) * MINUTE_MILLIS;
        boolean afterBegin = isStart ? time > begin : time >= begin;
        return afterBegin && time <= end;
    }

    /** "HH:mm - HH:mm", the form the String constructor reads. */
    @NonNull
    @Override
    public String toString() {
        return beginString + " - " + endString;
    }
}
