package com.foodsoul.data.dto.vacancies

import com.google.gson.annotations.SerializedName

/** A job vacancy of the chain. */
data class Vacancy(
    @SerializedName("id") val id: String = "",
    @SerializedName("name") val name: String? = null,
    @SerializedName("description") val description: String? = null,
    /** Salary from, a number as text. */
    @SerializedName("salary") val salary: String? = null,
    @SerializedName("image_preview") val imagePreview: String? = null,
    @SerializedName("image_full") val imageFull: String? = null,
    /** Why the vacancy is open. */
    @SerializedName("cause") val cause: String? = null,
    @SerializedName("conditions") val conditions: String? = null,
    @SerializedName("requirements") val requirements: String? = null,
    @SerializedName("duties") val duties: String? = null,
    /** Number of places. */
    @SerializedName("count") val count: String? = null,
)
