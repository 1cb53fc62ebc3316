package app.time

import app.order.TimeSync
import java.util.Calendar
import java.util.Date

/** Source of the current time and of calendars for the app's time rules. */
object CalendarProvider {

    val calendar: Calendar
        get() = now()

    /** The server's time: the device clock corrected by [TimeSync.differenceInTime] (seconds). */
    fun now(): Calendar = Calendar.getInstance().apply { timeInMillis += TimeSync.differenceInTime * 1000 }

    fun get(): Calendar = now()

    /**
     * Only the zone and locale of the server-time calendar remain; its time is replaced by the
     * date.
     */
    fun toCalendar(date: Date): Calendar = now().apply { time = date }

    /** Today at the time of day given in milliseconds since midnight. */
    fun fromMillis(millisOfDay: Long): Calendar = now().apply {
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
        // The time of day is added to the server day's midnight, so 34,200,000 ms gives 9:30.
        timeInMillis += millisOfDay
    }
}
