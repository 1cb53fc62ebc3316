package app.time

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** Calendar helpers in the shop API's conventions: days of week 1 = Monday ... 7 = Sunday, dates "yyyy-MM-dd". */
object CalendarUtils {

    fun getDayOfWeek(calendar: Calendar): Int = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1

    /** Moves [calendar] to the given API day of week within its week. */
    fun setDay(calendar: Calendar, dayOfWeek: Int) {
        calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek % 7 + 1)
    }

    /** A "yyyy-MM-dd" date; today when the text is not a date. */
    fun parseDate(date: String): Calendar = CalendarProvider.now().apply {
        SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date)?.let { time = it }
    }

    /** A "yyyy-MM-dd" date such as a date of birth; today when it is missing or not a date. */
    fun toCalendar(date: String?): Calendar =
        if (date.isNullOrEmpty()) CalendarProvider.now() else runCatching { parseDate(date) }.getOrElse { CalendarProvider.now() }
}
