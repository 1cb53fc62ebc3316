/*
 * Runs a one-second countdown for an order, built from its countdown timestamp and
 * minutes-to-done. It passes formatted text to a tick callback and calls a finish callback at the
 * end. The start length is read from the clock once, at construction, so a timer built later
 * starts shorter.
 */
package order.countdown

import android.os.CountDownTimer
import app.format.CountdownFormatter
import app.time.CalendarProvider
import com.foodsoul.data.dto.history.Order
import java.util.concurrent.TimeUnit

class OrderCountdownTimer(order: Order) : CountDownTimer(remainingMillis(order), 1000L) {

    private var onFinishListener: (() -> Unit)? = null
    private var tickListener: ((timeMarkup: String, showDays: Boolean) -> Unit)? = null

    override fun onTick(millisUntilFinished: Long) {
        // showDays is true only while more than 24 hours remain; for example, 90,000,000 ms is
        // above 86,400,000.
        tickListener?.invoke(CountdownFormatter.format(millisUntilFinished), millisUntilFinished > TimeUnit.DAYS.toMillis(1))
    }

    fun setOnFinishListener(listener: () -> Unit) {
        onFinishListener = listener
    }

    fun setOnTickListener(listener: (timeMarkup: String, showDays: Boolean) -> Unit) {
        tickListener = listener
    }

    override fun onFinish() {
        onFinishListener?.invoke()
    }

    companion object {

        // Time to done minus the time passed since the countdown timestamp; 0 when the data is missing or malformed.
        fun remainingMillis(order: Order): Long {
            val timestampCountdown = order.timestampCountdown
            val minutesToDone = order.minutesToDone
            if (timestampCountdown == null || minutesToDone == null) {
                return 0L
            }

            val timestampInMillis = try {
                timestampCountdown.toLong() * 1000L
            } catch (e: NumberFormatException) {
                return 0L
            }
            val minutes = try {
                minutesToDone.toLong()
            } catch (e: NumberFormatException) {
                return 0L
            }

            // For example, 30 minutes with a timestamp 10 minutes old gives 1,800,000 - 600,000 =
            // 1,200,000 ms. The result turns negative once that time has passed.
            return TimeUnit.MINUTES.toMillis(minutes) - (CalendarProvider.now().timeInMillis - timestampInMillis)
        }
    }
}
