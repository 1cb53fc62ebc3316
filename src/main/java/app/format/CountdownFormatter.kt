package app.format

import java.util.Locale
import java.util.concurrent.TimeUnit

/** Formats the time left of an order countdown as "HH:mm:ss" (hours past a day keep counting). */
object CountdownFormatter {

    fun format(millis: Long): String {
        val seconds = TimeUnit.MILLISECONDS.toSeconds(millis.coerceAtLeast(0L))
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
    }
}
