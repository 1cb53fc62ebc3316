package app.order

import com.foodsoul.data.dto.foods.CategoryModifiers

/** Count limits of modifier groups. */
object ModifierLimits {

    /** Most modifiers the group allows in total; a maximum of 0 from the API means no limit. */
    fun getMaxCount(categoryModifier: CategoryModifiers): Int =
        if (categoryModifier.maximumCount > 0) categoryModifier.maximumCount else Int.MAX_VALUE
}
