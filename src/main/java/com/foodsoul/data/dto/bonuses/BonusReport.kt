package com.foodsoul.data.dto.bonuses

import com.google.gson.annotations.SerializedName
import java.util.Date

/** One operation of the client's bonus history. */
data class BonusReport(
    @SerializedName("type") val type: BonusType? = null,
    /** Bonuses added (positive) or spent (negative). */
    @SerializedName("amount") val amount: Double? = null,
    @SerializedName("date") val date: Date? = null,
    @SerializedName("comment") val comment: String? = null,
)
