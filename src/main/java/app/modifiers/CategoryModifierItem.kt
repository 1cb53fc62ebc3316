package app.modifiers

import com.foodsoul.data.dto.foods.CategoryModifiers
import kotlin.random.Random
import diff.DiffItem

data class CategoryModifierItem(
    val categoryModifiers: CategoryModifiers,
): DiffItem {

    /**
     * Matched by categoryModifiers.id; the random hash then marks every match changed.
     */
    override val diffId: Int get() = categoryModifiers.id

    // A new random value on every read, so the item never compares as unchanged
    override val hash: Int get() = Random.nextInt()
}
