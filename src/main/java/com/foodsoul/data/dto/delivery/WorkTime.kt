package com.foodsoul.data.dto.delivery

import java.io.Serializable

/**
 * Weekly schedule of a branch, Monday first (index 0) to Sunday (index 6). Read from and written to JSON
 * by WorkTimeWeekSerializer, which also fills [daysGlued].
 */
class WorkTime(
    /** The periods of each day. */
    val days: List<WorkTimeDay>? = null,
    /** One period a day, from the day's first opening to its last closing, for showing the hours. */
    val daysGlued: List<TimePeriod>? = null,
) : Serializable {

    /**
     * True when the day at [dayIndex] goes on from the previous day: the previous day works until 23:59
     * and this day has a period opening at 00:00.
     */
    fun isDayContinuation(dayIndex: Int): Boolean = isContinuation(days.orEmpty(), dayIndex)

    companion object {
        private const val START_OF_DAY = "00:00"
        private const val END_OF_DAY = "23:59"

        /** A schedule of [days] with the glued period of each day. */
        fun of(days: List<WorkTimeDay>): WorkTime = WorkTime(days, days.indices.map { glue(days, it) })

        private fun isContinuation(days: List<WorkTimeDay>, dayIndex: Int): Boolean {
            if (days.isEmpty()) return false
            val previous = days.getOrNull((dayIndex - 1 + days.size) % days.size) ?: return false
            val day = days.getOrNull(dayIndex) ?: return false
            return previous.periods.any { it.endString == END_OF_DAY } &&
                day.periods.any { it.beginString == START_OF_DAY }
        }

        /**
         * The day's hours as one period: from its first opening to its last closing. A morning period that only
         * continues the previous night is left out, and a day working until 23:59 closes when the next day's
         * 00:00 period does (e.g. "18:00 - 02:00").
         */
        private fun glue(days: List<WorkTimeDay>, dayIndex: Int): TimePeriod {
            var open = days[dayIndex].periods.filter { !it.isDayOff }.sortedBy { it.begin }
            if (open.isEmpty()) return TimePeriod.empty()
            if (open.size > 1 && isContinuation(days, dayIndex) && !open.first().isAllDay) {
                open = open.drop(1)
            }
            val begin = open.first().beginString
            var end = open.maxByOrNull { it.end }!!.endString
            if (end == END_OF_DAY && begin != START_OF_DAY) {
                val next = days[(dayIndex + 1) % days.size].periods
                    .firstOrNull { it.beginString == START_OF_DAY && !it.isAllDay }
                if (next != null) end = next.endString
            }
            return TimePeriod(begin, end)
        }
    }
}
