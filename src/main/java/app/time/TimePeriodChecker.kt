package app.time

import android.text.format.DateUtils
import app.order.TimeSlotCalculator
import com.crashlytics.CrashlyticsManager
import com.foodsoul.data.dto.SimpleTime
import com.foodsoul.data.dto.delivery.TimePeriod
import java.util.Calendar

object TimePeriodChecker {
    private val timeFormat by lazy {
        DateFormatter("HH:mm")
    }

    /**
     * Both bounds are inclusive. A period whose end is earlier than its begin matches no time.
     */
    private fun isInPeriod(
            timePeriod: TimePeriod, hour: Int, minute: Int, isPreorder: Boolean,
            isContinuation: Boolean)
            : Boolean {
        // Milliseconds since midnight, with seconds ignored: 14:30 gives 14 * 3,600,000 + 30 *
        // 60,000 = 52,200,000.
        val time = hour * DateUtils.HOUR_IN_MILLIS + minute * DateUtils.MINUTE_IN_MILLIS
        // Для предзаказа начало интервала смещается на длительность слота,
        // кроме продолжения интервала, начинающегося в 00:00
        val minTime = if (isPreorder) {
            val timeSlotDurationMillis =
                TimeSlotCalculator.getDefaultMinutes() * DateUtils.MINUTE_IN_MILLIS
            if (isContinuation && timePeriod.beginString == "00:00") {
                0L
            } else {
                timeSlotDurationMillis
            }
        } else {
            0L
        }
        // If the default slot is 30 minutes, a preorder period from 10:00 to 22:00 accepts only
        // 10:30 through 22:00.
        return timePeriod.begin + minTime <= time && time <= timePeriod.end
    }

    /**
     * A null list counts as no periods, so the answer is false.
     */
    fun isNowInPeriods(periods: List<TimePeriod>?): Boolean {
        if (periods == null) {
            return false
        }
        return isInPeriods(periods, CalendarProvider.now())
    }

    /**
     * Функция проверки вхождения времени в переданные интервалы
     *
     * @param periods            Интервалы времени
     * @param calendar           Время для проверки
     * @param isPreorder         В рамках оформления предзаказа
     * @param isContinuation     Проверка непрерывности
     *
     * @return                   [true] - если время входит хотя бы в один из интервалов
     *                           [false] - время не входит ни в один из интервалов
     */
    fun isInPeriods(
        periods: List<TimePeriod>,
        calendar: Calendar,
        isPreorder: Boolean = false,
        isContinuation: Boolean = false
    ): Boolean {
        // Only hour and minute are read, in the calendar's own time zone; the date and seconds do
        // not matter.
        val hour = calendar[Calendar.HOUR_OF_DAY]
        val minute = calendar[Calendar.MINUTE]
        return periods.any { period ->
            isInPeriod(period, hour, minute, isPreorder, isContinuation)
        }
    }

    /**
     * Expects "H:mm". A missing part or non-numeric text is logged and returns 0, the same as
     * midnight. "09:15" gives 33,300,000.
     */
    fun parseTimeToMillis(time: String): Long {
        return try {
            val parts = time.split(":")
            val hours = parts[0].toInt()
            val minutes = parts[1].toInt()
            (hours * DateUtils.HOUR_IN_MILLIS + minutes * DateUtils.MINUTE_IN_MILLIS)
        } catch (e: Exception) {
            CrashlyticsManager.logThrowable(e)
            0L
        }
    }

    /**
     * Times already on a five-minute mark come back unchanged; otherwise 10:07 becomes 10:05 with
     * isFloor and 10:10 without.
     */
    fun roundToFiveMinutes(calendar: Calendar, isFloor: Boolean = false): SimpleTime {
        var result = calendar
        val totalMinutes = calendar[Calendar.HOUR_OF_DAY] * 60 + calendar[Calendar.MINUTE]
        var roundedMinutes = totalMinutes.toLong()

        // находим количество полных пятиминуток
        roundedMinutes /= 5

        // Проверяем на целочисленность
        if ((totalMinutes / 5.toDouble()) != roundedMinutes.toDouble()) {
            // округляем в зависимости от флага (вниз или вверх)
            roundedMinutes = roundedMinutes * 5 + if (isFloor) 0 else 5
            val timeInMillis = roundedMinutes * DateUtils.MINUTE_IN_MILLIS
            result = CalendarProvider.fromMillis(timeInMillis)
        }
        return SimpleTime(result[Calendar.HOUR_OF_DAY], result[Calendar.MINUTE])
    }

    fun formatTime(calendar: Calendar): String {
        val hour = String.format("%02d", calendar[Calendar.HOUR_OF_DAY])
        val minute = String.format("%02d", calendar[Calendar.MINUTE])
        return "$hour:$minute"
    }

    fun formatSimpleTime(time: SimpleTime): String {
        val hour = String.format("%02d", time.hours)
        val minute = String.format("%02d", time.minutes)
        return "$hour:$minute"
    }
}
