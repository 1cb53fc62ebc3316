package com.foodsoul.data.dto.foods

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** An addition to a food (e.g. extra cheese); [count] is how many were chosen. */
data class Modifier(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("name") val name: String? = null,
    @SerializedName("cost") val cost: Double? = null,
    @SerializedName("calories") val calories: Double? = null,
    @SerializedName("proteins") val proteins: Double? = null,
    @SerializedName("fats") val fats: Double? = null,
    @SerializedName("carbohydrates") val carbohydrates: Double? = null,
    @SerializedName("count") var count: Int = 0,
) : Serializable {

    /** The chosen count; writing it restores a saved choice. */
    var foodCount: Int
        get() = count
        set(value) {
            count = value
        }

    /** Same modifier under another id (e.g. one from a past order): same name. */
    fun sameWithModifier(other: Modifier): Boolean =
        !name.isNullOrEmpty() && name == other.name

    /** "1. Cheese x2": one line of a modifier list, [index] starting at 1. */
    fun modifierDescription(index: Int): String = buildString {
        append(index).append(". ").append(name.orEmpty())
        if (count > 1) append(" x").append(count)
    }

    /** Price of one modifier on [parameter], with the parameter's old-price discount unless [useOriginalPrice]. */
    fun getCalculatedPrice(parameter: FoodParameter, useOriginalPrice: Boolean = false): Double =
        (cost ?: 0.0) * parameter.discountFactor(useOriginalPrice)
}
