package app.time

import java.util.Calendar
import java.util.Date

/** Source of the current time and of calendars for the app's time rules. */
object CalendarProvider {

    val calendar: Calendar
        get() = now()

    fun now(): Calendar = Calendar.getInstance()

    fun get(): Calendar = now()

    fun toCalendar(date: Date): Calendar = now().apply { time = date }

    /** Today at the time of day given in milliseconds since midnight. */
    fun fromMillis(millisOfDay: Long): Calendar = now().apply {
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
        timeInMillis += millisOfDay
    }
}
