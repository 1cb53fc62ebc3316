/*
 * Combines a food's chosen parameter with its category modifiers into a total price and summed
 * nutrition values. Modifiers are scaled by food.modifierCount only when
 * cartSettings.modifiersMultiplier is true.
 */
package app.pricing

import com.foodsoul.data.dto.foods.CategoryModifiers
import com.foodsoul.data.dto.foods.Food
import com.foodsoul.data.dto.foods.Macros

object PriceCalculator {
    fun calculatePrice(
        food: Food,
        categoryModifiers: List<CategoryModifiers>?,
    ): Double {
        val modifiersMultiplier = food.cartSettings?.modifiersMultiplier
        val foodPrice = food.chosenParameter.getCalculatedPrice(false)

        var modifierPrice = 0.0
        if (categoryModifiers != null) {
            // Modifiers from all categories are summed, each weighted by its count; a null
            // modifier list adds nothing.
            val modifiers = categoryModifiers.map { it.modifiers.orEmpty() }.flatten()
            modifiers.forEach {
                modifierPrice += (it.count * it.getCalculatedPrice(food.chosenParameter))
            }
        }

        // With base 100, modifierCount 2 and modifiers totalling 30, the result is 200 + 30 = 230,
        // or 200 + 60 = 260 with the multiplier on; a null cartSettings counts as off.
        var price = foodPrice * food.modifierCount
        price += (if (modifiersMultiplier == true) food.modifierCount else 1) * modifierPrice
        return price
    }

    fun calculateMacros(
        food: Food,
        categoryModifiers: List<CategoryModifiers>?,
    ): Macros {
        val modifiersMultiplier = food.cartSettings?.modifiersMultiplier

        // Missing base values count as zero, and missing modifier values below are skipped, which
        // has the same effect.
        var calories = (food.chosenParameter.calories?.toDouble() ?: 0.0) * food.modifierCount
        var proteins = (food.chosenParameter.proteins?.toDouble() ?: 0.0) * food.modifierCount
        var fats = (food.chosenParameter.fats?.toDouble() ?: 0.0) * food.modifierCount
        var carbohydrates = (food.chosenParameter.carbohydrates?.toDouble() ?: 0.0) * food.modifierCount

        val modifierCount = if (modifiersMultiplier == true) food.modifierCount else 1
        categoryModifiers?.let { categories ->
            val modifiers = categories.map { it.modifiers.orEmpty() }.flatten()
            modifiers.forEach { modifier ->
                modifier.calories?.let { calories += (it.toDouble() * modifier.count * modifierCount) }
                modifier.proteins?.let { proteins += (it.toDouble() * modifier.count * modifierCount) }
                modifier.fats?.let { fats += (it.toDouble() * modifier.count * modifierCount) }
                modifier.carbohydrates?.let { carbohydrates += (it.toDouble() * modifier.count * modifierCount) }
            }
        }

        // Totals are returned as Double strings, so whole numbers keep a trailing ".0".
        return Macros().apply {
            setParams(
                proteins = proteins.toString(),
                fats = fats.toString(),
                carbohydrates = carbohydrates.toString(),
                calories = calories.toString(),
            )
        }
    }
}
