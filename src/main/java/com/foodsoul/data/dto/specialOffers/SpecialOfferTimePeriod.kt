package com.foodsoul.data.dto.specialOffers

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.Calendar

/** Hours of the day a special offer works, as "HH:mm - HH:mm". */
data class SpecialOfferTimePeriod(
    @SerializedName("glued") val glued: String? = null,
) : Serializable {

    /** True when no period is set or the time of [calendar] is inside it (a period may pass midnight). */
    fun contains(calendar: Calendar): Boolean {
        val bounds = glued?.split("-", "–")?.mapNotNull { toMinutes(it.trim()) } ?: return true
        if (bounds.size != 2) return true
        val (begin, end) = bounds
        if (begin == end) return true
        val now = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE)
        return if (begin <= end) now in begin until end else now >= begin || now < end
    }

    private fun toMinutes(time: String): Int? {
        val parts = time.split(":")
        if (parts.size != 2) return null
        val hours = parts[0].toIntOrNull() ?: return null
        val minutes = parts[1].toIntOrNull() ?: return null
        return hours * 60 + minutes
    }
}
