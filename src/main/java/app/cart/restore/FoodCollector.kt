/*
 * Flattens the categories and their direct subcategories into one food list, dropping repeats
 * while keeping first-seen order. A null category list yields an empty list.
 */
package app.cart.restore

import com.foodsoul.data.dto.foods.CategoryFood
import com.foodsoul.data.dto.foods.Food

object FoodCollector {
    fun collectFoods(items: List<CategoryFood>?): List<Food> {
        return items?.flatMap { category ->
            mutableListOf<Food>().apply {
                category.foods?.let { addAll(it) }
                category.subCategories?.forEach { sub ->
                    sub.foods?.let { addAll(it) }
                }
            }
        }?.toSet()?.toMutableList() ?: mutableListOf()
    }
}
