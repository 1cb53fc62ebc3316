package app.modifiers

import kotlin.random.Random
import diff.DiffItem

/**
 * Identity is itemId alone, so equal itemIds match as one item.
 */
data class CategoryMacros(
    val itemId: Int,
): DiffItem {

    override val diffId: Int get() = itemId

    // A new random value on every read, so the item never compares as unchanged
    override val hash: Int get() = Random.nextInt()
}
