package app.time

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Formats dates with one pattern (a [SimpleDateFormat] made once). */
class DateFormatter(pattern: String, locale: Locale = Locale.getDefault()) {

    private val format = SimpleDateFormat(pattern, locale)

    fun format(date: Date): String = format.format(date)
}
