/*
 * Two calendars are the same day when both year and day of year match. Each value is read in that
 * calendar's own time zone, so the same instant in two zones can count as different days.
 */
package app.time

import java.util.Calendar

/** Compares calendars by their day. */
object CalendarComparator {

    fun isSameDay(first: Calendar, second: Calendar): Boolean =
        first.get(Calendar.YEAR) == second.get(Calendar.YEAR) &&
            first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR)
}
