package app.order

import app.prefs.LocationPrefs
import app.prefs.SettingsPreferences
import app.time.CalendarComparator
import app.time.CalendarProvider
import app.time.TimePeriodChecker
import com.foodsoul.data.dto.delivery.TimePeriod
import com.foodsoul.data.dto.delivery.WorkTimeDay
import com.foodsoul.data.dto.settings.getMaximumTimeDays
import java.util.Calendar

/**
 * Утилита для расчета временных интервалов доступных для бронирования.
 *
 * Учитывает время подготовки, время доставки, максимальное время для предзаказа
 * и границы рабочего дня.
 */
object TimeSlotCalculator {

    /**
     * Возвращает список доступных временных интервалов для выбранного дня
     *
     * @param calendar Дата для расчета доступных слотов
     * @return WorkTimeDay с доступными временными интервалами
     */
    fun getWorkTimeSlots(calendar: Calendar): WorkTimeDay {
        val result = WorkTimeDay.empty()
        val branch = LocationPrefs.currentBranch
        // The branch may be null, and the schedule lookup then gets no work time.
        val workTimeDay = DeliverySchedule.getWorkTimeDay(calendar, branch?.workTime)

        for (timePeriod in workTimeDay.periods) {
            // Days off give no slot.
            if (!timePeriod.isDayOff()) {
                // Earliest start is now plus the minimum lead time of the current mode.
                val startTime = addPreparationMinutes()

                // Этот блок кода проверяет текущую дату и время, чтобы определить, попадает ли заданное время
                // в рабочий период. Если время попадает, оно рассчитывается и возвращается. Если нет,
                // рассчитывается следующее время в пределах рабочего периода или рабочее время
                // возвращается к заданным значениям по умолчанию.
                var startTimeString: String?
                val isStartTime = !isContinuationOfPreviousDay(calendar, timePeriod)
                // On the day the earliest start falls inside this period, the slot opens at that
                // moment rounded to five minutes. On other days it opens at the period start plus
                // the default lead time, e.g. a 10:00 begin with 45 minutes of delivery gives
                // 10:45.
                if (CalendarComparator.isSameDay(calendar, startTime)
                    && timePeriod.isCurrentTimeBetweenTimePeriod(startTime, isStartTime)
                ) {
                    startTimeString = TimePeriodChecker.formatSimpleTime(
                        TimePeriodChecker.roundToFiveMinutes(startTime)
                    )
                } else {
                    var time =
                        timePeriod.getBegin() + getDefaultMinutes() * 60 * 1000
                    if (!isStartTime) { // продолжение предыдущего дня начинается без сдвига
                        time = timePeriod.getBegin()
                    }
                    startTimeString =
                        TimePeriodChecker.formatTime(CalendarProvider.fromMillis(time))
                }

                // The latest bookable moment is now plus the pre-order horizon; only on that day
                // is the slot cut short, otherwise it runs to the period end.
                val endTime = addMaxPreOrderDays()
                val endTimeString: String?
                if (CalendarComparator.isSameDay(calendar, endTime)
                    && timePeriod.isCurrentTimeBetweenTimePeriod(endTime, true)
                ) {
                    endTimeString = TimePeriodChecker.formatSimpleTime(
                        TimePeriodChecker.roundToFiveMinutes(endTime, true)
                    )
                } else {
                    endTimeString = timePeriod.getEndString()
                }

                result.addItem(
                    TimePeriod(
                        "${startTimeString} - ${endTimeString}"
                    )
                )
            }
        }
        return result
    }

    /**
     * Прибавляет к текущей дате время подготовки заказа
     *
     * @param currentDate Текущая дата и время
     * @return Дата и время после добавления времени подготовки
     */
    private fun addPreparationMinutes(
        currentDate: Calendar = CalendarProvider.now()
    ): Calendar {
        val limiterMinute = getLimitMinutes()
        val result = CalendarProvider.now()
        // Example: 30 minutes adds 1,800,000 ms.
        result.timeInMillis = currentDate.getTimeInMillis() + (limiterMinute * 60 * 1000L)
        return result
    }

    /**
     * Прибавляет к текущей дате дни предзаказа
     *
     * @param currentDate Текущая дата и время
     * @return Дата и время после добавления дней предзаказа
     */
    private fun addMaxPreOrderDays(
        currentDate: Calendar = CalendarProvider.now()
    ): Calendar {
        // Zero or negative horizons count as unset; 7 days adds 604,800,000 ms.
        val maxPreOrder = SettingsPreferences.regionalSettings
            ?.preOrderSettings
            ?.let {
                getMaximumTimeDays(it, LocationPrefs.isPickupSelected)
            }
            ?.takeIf { it > 0 } ?: 7L // not configured: 7 days, as in PreOrderDatePicker
        val result = CalendarProvider.now()
        result.timeInMillis =
            currentDate.getTimeInMillis() + (maxPreOrder * 24 * 60 * 60 * 1000L)
        return result
    }

    /**
     * Проверяет, является ли данный рабочий период продолжением работы предыдущего дня
     * (например, работа с 00:00 есть продолжение предыдущего дня с 23:59)
     *
     * @param calendar Дата для проверки
     * @param period Временной период для проверки
     * @return true, если период является продолжением работы предыдущего дня
     */
    private fun isContinuationOfPreviousDay(
        calendar: Calendar,
        period: TimePeriod
    ): Boolean {
        var dateIndex = DeliverySchedule.getDayIndex(calendar)
        // Steps back one day with wrap-around, so index 0 looks at index 6.
        dateIndex = if (dateIndex == 0) 6 else dateIndex - 1
        val workTimeDay = LocationPrefs.currentBranch
            ?.workTime
            ?.days
            ?.get(dateIndex)
        // Matched by formatted text, so only an exact "23:59" end and an exact "00:00" begin
        // count.
        val previousDayEndsAtMidnight = workTimeDay
            ?.periods
            ?.any { it.getEndString() == "23:59" }
            ?: false
        return previousDayEndsAtMidnight && period.getBeginString() == "00:00"
    }

    /**
     * Получает ограничение времени в минутах для текущего режима доставки/самовывоза
     *
     * @return Количество минут для ограничения времени
     */
    fun getLimitMinutes(): Int {
        // Order is pickup minimum, then delivery minimum, then the default; zero, negative or
        // missing minimums are ignored.
        val pickupMinimumMinutes = PreOrderLimits.getPickupMinimumMinutes()
        if (LocationPrefs.isPickupSelected && pickupMinimumMinutes != null
            && pickupMinimumMinutes > 0
        ) {
            return pickupMinimumMinutes
        }
        val deliveryMinimumMinutes = DeliverySchedule.getMinimumPreorderMinutes()
        if (!LocationPrefs.isPickupSelected && deliveryMinimumMinutes != null
            && deliveryMinimumMinutes > 0
        ) {
            return deliveryMinimumMinutes
        }
        return getDefaultMinutes()
    }

    /**
     * Получает значение по умолчанию для ограничения времени в минутах
     *
     * @return Предпочтительное время поставки или допустимое время подготовки
     */
    fun getDefaultMinutes(): Int {
        // Pickup uses the address preparation time, which may be 0; delivery uses the delivery
        // time.
        return if (LocationPrefs.isPickupSelected) {
            PreOrderLimits.getPreparationTime()
        } else {
            DeliverySchedule.getDeliveryTime() // в минутах
        }
    }
}
