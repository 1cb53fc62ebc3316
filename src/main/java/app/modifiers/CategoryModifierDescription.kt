/*
 * Diff entry whose identity is itemId and whose hash stays fixed at zero.
 */
package app.modifiers

import diff.DiffItem

data class CategoryModifierDescription(
    val itemId: Int,
): DiffItem {

    override val diffId: Int get() = itemId

    override val hash: Int get() = 0
}
