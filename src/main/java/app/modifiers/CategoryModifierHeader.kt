package app.modifiers

import kotlin.random.Random
import diff.DiffItem

/**
 * update picks between a constant hash and one that always differs.
 */
data class CategoryModifierHeader(
    val itemId: Int,
    val update: Boolean,
): DiffItem {

    override val diffId: Int get() = itemId

    // When update is set, a random value makes the header always count as changed
    override val hash: Int get() = if (!update) 0 else Random.nextInt()
}
