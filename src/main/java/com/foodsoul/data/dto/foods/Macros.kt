package com.foodsoul.data.dto.foods

/** Nutrition values of a food with its chosen modifiers. */
data class Macros(
    var proteins: String? = null,
    var fats: String? = null,
    var carbohydrates: String? = null,
    var calories: String? = null,
) {
    fun setParams(proteins: String, fats: String, carbohydrates: String, calories: String) {
        this.proteins = proteins
        this.fats = fats
        this.carbohydrates = carbohydrates
        this.calories = calories
    }
}
