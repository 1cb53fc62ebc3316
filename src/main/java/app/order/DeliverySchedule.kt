/*
 * Answers delivery and pickup questions for the selected location: whether it works now or at a
 * given time, the minimum and free-delivery sums, and the delivery cost and time. Most values come
 * from the deliveryInfo held in LocationPrefs, which is read again on each call, so results follow
 * the current selection. Working-hours checks turn a Calendar into a day index with getDayIndex
 * and take that day's periods from a WorkTime. They pass those periods to TimePeriodChecker
 * together with the day-continuation flag. When its own district is closed, delivery falls back to
 * the schedule of the redirect district.
 */
package app.order

import app.prefs.LocationPrefs
import app.prefs.SettingsPreferences
import cache.BranchCache
import app.time.CalendarProvider
import app.time.CalendarUtils
import app.time.TimePeriodChecker
import com.foodsoul.data.dto.delivery.DeliveryInfo
import com.foodsoul.data.dto.delivery.TimePeriod
import com.foodsoul.data.dto.delivery.WorkTime
import com.foodsoul.data.dto.delivery.WorkTimeDay
import java.util.Calendar

/**
 * Расписание достави для текущего города
 */
object DeliverySchedule {

    /** Платная ли доставка
     * */
    fun hasPaidDelivery(): Boolean {
        // Missing delivery info counts as free delivery.
        return deliveryInfo?.isNotFreeDelivery ?: false
    }

    /** Действует ли сейчас повышенная минимальная сумма заказа */
    private fun isExtraMinSumToday(): Boolean {
        val info = deliveryInfo ?: return false

        if (!info.isExtraMinSum) return false

        val currentDayOfWeek = CalendarUtils.getDayOfWeek(CalendarProvider.calendar)

        // The raised minimum applies only when it is enabled, today is in extraSumDays and now
        // falls in extraDayPeriods; a null day list means it never applies.
        info.extraSumDays?.let {
            if (currentDayOfWeek !in it) return false
            return TimePeriodChecker.isNowInPeriods(info.extraDayPeriods ?: listOf())
        }

        return false
    }

    fun getMinSum(): Double {
        return when {
            // A missing sum in either branch becomes 0.0.
            isExtraMinSumToday() -> deliveryInfo?.extraSum
            else -> deliveryInfo?.minSumOrder
        } ?: 0.0
    }

    /** Работает ли доставка в выбранном районе в указанное время
     * (с учетом района, на который идет перенаправление)
     * */
    fun isDeliveryAvailable(calendar: Calendar = CalendarProvider.calendar, isPreorder: Boolean = false): Boolean {
        val manager = LocationPrefs.instance
        // Falls back to the first district when none is selected; with no district at all,
        // delivery is unavailable.
        val district = manager.district ?: manager.firstDistrict ?: return false
        val isWorking = isWorkingAt(district.workTime, calendar, isPreorder)

        // A redirect id of 0 means no redirect; otherwise a closed district is answered by the
        // redirect district's schedule for the same day index.
        return if (!isWorking && district.redirectDistrictId != 0) {
            checkRedirectDistrict(calendar, getDayIndex(calendar), district.redirectDistrictId, isPreorder)
        } else {
            isWorking
        }
    }

    fun getDeliveryPeriod(
        calendar: Calendar = CalendarProvider.calendar,
        workTime: WorkTime? = null
    ): TimePeriod {
        val dayIndex = getDayIndex(calendar)

        // An explicit workTime wins; then the current branch's day; then an empty period.
        workTime?.daysGlued?.getOrNull(dayIndex)?.let {
            return it
        }

        return LocationPrefs.instance.currentBranch?.workTime?.daysGlued?.getOrNull(dayIndex)
            ?: TimePeriod.empty()
    }

    /** Возвращает индекс дня работы(0-6) по заданному calendar, чтобы можно было достать workTime */
    fun getDayIndex(calendar: Calendar): Int {
        // Subtracting 1 turns the day number into an index into the days lists; callers use
        // getOrNull, so an index outside a list falls back to empty or false.
        return CalendarUtils.getDayOfWeek(calendar) - 1
    }

    /**
     * Проверяет попадание в расписание
     * */
    private fun checkRedirectDistrict(calendar: Calendar, indexInArray: Int, redirectDistrictId: Int, isPreorder: Boolean): Boolean {
        val locationManager = LocationPrefs.instance

        var workTimeDay: WorkTimeDay? = null
        var isNextDayContinuation = false

        // An unknown redirect id leaves workTimeDay null, so the method returns false.
        locationManager.currentCity?.districts?.find { it.id == redirectDistrictId }?.let {
            workTimeDay = it.workTime?.days?.getOrNull(indexInArray)
            isNextDayContinuation = it.workTime?.isDayContinuation(indexInArray) ?: false
        }

        workTimeDay?.let {
            return TimePeriodChecker.isInPeriods(it.periods, calendar, isPreorder, isNextDayContinuation)
        }
        return false
    }

    /**
     * @return расписание работы в день определенное дню из [calendar]
     */
    fun getWorkTimeDay(
        calendar: Calendar,
        workTime: WorkTime?
    ): WorkTimeDay {
        val dayIndex = getDayIndex(calendar)

        workTime?.days?.getOrNull(dayIndex)?.let {
            return it
        }

        return WorkTimeDay.empty()
    }

    fun isWorkingAt(
        workTime: WorkTime?,
        calendar: Calendar = CalendarProvider.calendar,
        isPreorder: Boolean = false
    ): Boolean {

        val workTimeDay = getWorkTimeDay(calendar, workTime)
        val dayIndex = getDayIndex(calendar)

        return TimePeriodChecker.isInPeriods(
            periods = workTimeDay.periods,
            calendar = calendar,
            isPreorder = isPreorder,
            isContinuation = workTime?.isDayContinuation(dayIndex) ?: false
        )
    }

    fun isFreeDeliveryReached(sum: Double): Boolean {
        // Example: a threshold of 1000 is reached by a sum of 1200 but not by 900. A threshold
        // below 1 is never reached through the range, only through isBelowMinimum.
        return isBelowMinimum() || (deliveryInfo?.minSumFreeDelivery ?: 0.0) in 1.0..sum
    }

    fun getDeliveryCost(): Double {
        return deliveryInfo?.deliveryCost ?: 0.0
    }

    fun getDeliveryTime(): Int {
        val info = deliveryInfo ?: return 0

        return when {
            // The other time is used only when the mode flag is exactly true and now falls in its
            // periods.
            isOtherDeliveryTime(info) -> info.otherDeliveryTime
            else -> info.deliveryTime
        }
    }

    private fun isOtherDeliveryTime(deliveryInfo: DeliveryInfo): Boolean {
        val otherDeliveryTimePeriods = deliveryInfo.otherDeliveryTimePeriods

        return deliveryInfo.isOtherDeliveryTimeMode == true && TimePeriodChecker.isNowInPeriods(otherDeliveryTimePeriods)
    }

    val minSumFreeDelivery: Double
        get() = deliveryInfo?.minSumFreeDelivery ?: 0.0

    /** Возвращает минимальное заявленное кол-во минут для доставки */
    fun getMinimumPreorderMinutes(): Int? {
        val response = BranchCache.getBranchData()

        // Returns null when any link in the branch settings chain is missing.
        return response?.regionalSettings?.preOrderSettings?.timeLimits?.deliveryLimit?.minimumMinutes
    }

    /** Не превышает ли порог бесплатной доставки минимальную сумму заказа (для доставки или для самовывоза) */
    fun isBelowMinimum(): Boolean {
        val minSumFreeDelivery = this.minSumFreeDelivery
        val isPickup = LocationPrefs.instance.isPickupSelected
        val regionalSettings = SettingsPreferences.instance.regionalSettings
        // Pickup compares against the regional pickup minimum, delivery against getMinSum.
        val minSum = if (isPickup) regionalSettings?.pickupSettings?.minSum
            ?: 0.0 else getMinSum()

        // && binds tighter than ||, so the result is true when delivery is free, or when the
        // threshold is nonzero and not above the minimum. For example, a threshold of 500 with a
        // minimum of 700 gives true on paid delivery.
        return !hasPaidDelivery() || !(minSumFreeDelivery > minSum) && minSumFreeDelivery != 0.0
    }

    /** Доступен ли самовывоз
     * */
    fun isPickupAvailable(calendar: Calendar = CalendarProvider.calendar, isPreorder: Boolean = false): Boolean {
        // Falls back to the first pickup address; with none, pickup is unavailable.
        val pickupAddress = LocationPrefs.instance.pickupAddress ?: LocationPrefs.instance.firstPickupAddress ?: return false

        return isWorkingAt(pickupAddress.workTime, calendar, isPreorder)
    }

    /** Получаем deliveryInfo */
    private val deliveryInfo: DeliveryInfo?
        get() = LocationPrefs.instance.deliveryInfo
}
