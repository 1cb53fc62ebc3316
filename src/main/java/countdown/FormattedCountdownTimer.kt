/*
 * Counts down to a date in one-second ticks and passes each remaining time as an "HH:MM:SS"
 * string, optionally wrapped in a format. When the countdown ends it runs an optional finish
 * callback. The duration is fixed when the object is built, so set the callbacks and format before
 * start.
 */
package countdown

import android.os.CountDownTimer
import app.time.CalendarProvider
import java.util.Date

class FormattedCountdownTimer(toDate: Date?) : CountDownTimer(CountdownUtil.millisUntil(toDate), 1000) {

    private var timeFormat: String? = null
    private var onTickCallback: ((String) -> Unit)? = null
    private var onFinishCallback: (() -> Unit)? = null

    override fun onTick(millisUntilFinished: Long) {
        onTickCallback?.invoke(formatMillis(millisUntilFinished))
    }

    override fun onFinish() {
        onFinishCallback?.invoke()
    }

    /**
     * For 3,725,000 ms: seconds 3725, minutes 62, hours 1, giving "01:02:05". Hours do not wrap,
     * so 25 hours shows as "25:00:00".
     */
    private fun formatMillis(millis: Long): String {
        val seconds = millis / 1000
        val minutes = millis / (60 * 1000)
        val hours = millis / (60 * 60 * 1000)

        val time = String.format("%02d:%02d:%02d", hours, minutes % 60, seconds % 60)
        // The format gets the time as its argument, e.g. "%s left" gives "01:02:05 left"; with no
        // format the bare time is returned.
        return timeFormat?.format(time) ?: time
    }

    fun setOnFinishCallback(callback: (() -> Unit)?) {
        onFinishCallback = callback
    }

    fun setTimeFormat(format: String?) {
        timeFormat = format
    }

    fun setOnTickCallback(callback: ((String) -> Unit)?) {
        onTickCallback = callback
    }

    /**
     * Utility for getting milliseconds between now and a date.
     */
    companion object CountdownUtil {
        /**
         * Returns 0 for a null date and a negative value for a past date.
         */
        fun millisUntil(toDate: Date?): Long {
            if (toDate == null) {
                return 0
            }
            val then = CalendarProvider.toCalendar(toDate).timeInMillis
            val now = CalendarProvider.now().timeInMillis
            return then - now
        }
    }
}
