package com.foodsoul.data.dto.feedback

import com.google.gson.annotations.SerializedName
import java.util.Date

/** A published review, with the chain's answer if any. */
data class FeedBack(
    @SerializedName("id") val id: String = "",
    @SerializedName("date") val date: Date? = null,
    @SerializedName("client_name") val clientName: String? = null,
    @SerializedName("message") val message: String? = null,
    @SerializedName("type") val type: FeedBackType? = null,
    /** URL of the attached photo. */
    @SerializedName("photo") val photo: String? = null,
    @SerializedName("answer") val answer: String? = null,
)
