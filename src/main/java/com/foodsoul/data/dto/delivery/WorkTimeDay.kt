package com.foodsoul.data.dto.delivery

import java.io.Serializable

/** Working periods of one day of the week; no periods means a day off. */
class WorkTimeDay(val periods: MutableList<TimePeriod> = mutableListOf()) : Serializable {

    fun addItem(period: TimePeriod) {
        periods.add(period)
    }

    companion object {
        fun empty(): WorkTimeDay = WorkTimeDay()
    }
}
