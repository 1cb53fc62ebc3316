/*
 * Links each food parameter's modifier group ids to the matching CategoryModifiers objects.
 * attachModifiers indexes the groups by id once and then links every food's parameters through
 * that index. A null group list leaves all foods unchanged.
 */
package app.cart.restore

import android.util.SparseArray

import com.foodsoul.data.dto.foods.CategoryModifiers
import com.foodsoul.data.dto.foods.Food

class ModifiersBinder {
    fun indexModifiersById(categoryModifiers: List<CategoryModifiers>): SparseArray<CategoryModifiers> =
        SparseArray<CategoryModifiers>().apply {
            // If two groups share an id, the later one replaces the earlier one in the index.
            categoryModifiers.forEach { put(it.id, it) }
        }

    fun linkModifierGroups(
        food: Food,
        categoryModifiers: List<CategoryModifiers>?,
        categoriesModifiers: SparseArray<CategoryModifiers>,
    ) {
        categoryModifiers ?: return
        food.parameters?.forEach { param ->
            // Parameters without modifier groups keep their current modifiers
            param.modifiersGroupsId ?: return@forEach
            // Ids with no group in the index are dropped, and the rest keep the order of
            // modifiersGroupsId. For example, ids [3, 9] with only 3 indexed give a one-item list.
            param.categoryModifiers = param.modifiersGroupsId?.mapNotNull { id ->
                categoriesModifiers[id]
            }?.toList()
        }
    }

    fun attachModifiers(foods: List<Food>, categoryModifiers: List<CategoryModifiers>?) {
        categoryModifiers ?: return
        val categoriesModifiers = indexModifiersById(categoryModifiers)
        foods.forEach { food ->
            linkModifierGroups(
                food = food,
                categoryModifiers = categoryModifiers,
                categoriesModifiers = categoriesModifiers
            )
        }
    }
}
