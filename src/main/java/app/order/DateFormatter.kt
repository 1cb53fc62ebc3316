/*
 * Turns dates into short localized strings for display. The current day shows as the resource word
 * for today, other dates in the current year show as day and month, and dates in any other year
 * also show the year. formatDateTime adds an HH:mm time and joins both parts through a resource
 * format string. The formatters and that string are created lazily on first use and read through
 * the private inline getters.
 */
package app.order

import android.annotation.SuppressLint
import android.text.format.DateUtils
import app.android.ext.ResourceUtils
import app.time.CalendarProvider
import app.time.DateFormatter as TimeDateFormatter
import ru.foodsoul.c7802.R
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Для форматирования дат и времени
 */
@SuppressLint("ConstantLocale")
object DateFormatter {

    /**
     * Locale.getDefault() is read once, when a formatter is first used; later locale changes do
     * not reach these formatters, which is what the ConstantLocale suppression accepts.
     */
    private val dayMonthLazy: TimeDateFormatter by lazy {
        TimeDateFormatter("d MMMM", Locale.getDefault())
    }

    private val dayMonthYearLazy: TimeDateFormatter by lazy {
        TimeDateFormatter("d MMMM yyyy", Locale.getDefault())
    }

    private val timeLazy: TimeDateFormatter by lazy {
        TimeDateFormatter("HH:mm", Locale.getDefault())
    }

    /**
     * The resource string is given two string arguments, the date part first and the time part
     * second, as formatDateTime passes them.
     */
    private val timeStringLazy: String by lazy {
        ResourceUtils.getString(R.string.notification_time_format)
    }

    fun formatDateTime(date: Date): String {
        // The current year is read before the calendar below is set to the given date.
        val currentYear = CalendarProvider.calendar.get(Calendar.YEAR)
        val dateCalendar = CalendarProvider.calendar.apply {
            time = date
        }
        val dateYear = dateCalendar.get(Calendar.YEAR)
        val dateString = when {
            // The today check comes first. Otherwise a different year chooses the long pattern: a
            // date from last year gives day, month and year, while one from this year gives day
            // and month.
            DateUtils.isToday(dateCalendar.time.time) -> {
                ResourceUtils.getString(R.string.general_today)
            }
            currentYear != dateYear -> {
                DateFormatter.dayMonthYearFormat.format(date)
            }
            else -> {
                DateFormatter.dayMonthFormat.format(date)
            }
        }
        val timeString = DateFormatter.timeFormat.format(date)
        // Example: a date earlier today gives the today word and its HH:mm time, placed into the
        // notification format.
        return String.format(DateFormatter.timeStringFormat, dateString, timeString)
    }

    /**
     * Builds the same date part as formatDateTime, without a time.
     */
    fun formatDate(date: Date): String {
        val currentYear = CalendarProvider.calendar.get(Calendar.YEAR)
        val dateCalendar = CalendarProvider.calendar.apply {
            time = date
        }
        val dateYear = dateCalendar.get(Calendar.YEAR)
        return when {
            DateUtils.isToday(dateCalendar.time.time) -> {
                ResourceUtils.getString(R.string.general_today)
            }
            currentYear != dateYear -> {
                DateFormatter.dayMonthYearFormat.format(date)
            }
            else -> {
                DateFormatter.dayMonthFormat.format(date)
            }
        }
    }

    fun formatTime(date: Date): String {
        return DateFormatter.timeFormat.format(date)
    }

    private inline val dayMonthFormat get() = dayMonthLazy

    private inline val dayMonthYearFormat get() = dayMonthYearLazy

    private inline val timeStringFormat get() = timeStringLazy

    private inline val timeFormat get() = timeLazy
}
