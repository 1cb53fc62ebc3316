package com.foodsoul.data.dto.foods

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** A group of modifiers with its count limits. */
data class CategoryModifiers(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("name") val name: String? = null,
    @SerializedName("minimum_count") val minimumCount: Int = 0,
    @SerializedName("maximum_count") val maximumCount: Int = 0,
    @SerializedName("required") val isRequired: Boolean = false,
    @SerializedName("modifiers") val modifiers: List<Modifier>? = null,
) : Serializable {

    /** Copy whose modifiers (and their counts) are independent of this group. */
    fun cloneDeep(): CategoryModifiers = copy(modifiers = modifiers?.map { it.copy() })
}
