// Stand-in for the FoodSoul shop API: part of the in-memory server that the tests and the README example start.
package shopapi

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Clock of the server: data versions (epoch seconds that only grow) and dates as the API writes them. */
object Stamps {
    private var last = 0L

    fun now(): Long = System.currentTimeMillis() / 1000

    /** A version newer than every one given before. */
    @Synchronized
    fun next(): Long {
        last = maxOf(now(), last + 1)
        return last
    }

    /** "yyyy-MM-dd HH:mm:ss" in the JVM time zone, the form the app's DateSerializer reads. */
    fun date(millis: Long = System.currentTimeMillis()): String =
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date(millis))
}
