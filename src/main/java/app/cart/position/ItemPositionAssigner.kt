/*
 * Classifies each entry of an expandable list by its place in a run of adjacent entries that share
 * both type and isCustom, writing FIRST, INSIDE, LAST or ALONE into each entry's state in place.
 * Each entry is judged only against its immediate neighbours, so the result depends on the list
 * order passed in.
 */
package app.cart.position

import app.ui.expandable.ExpandableWrapper
import app.ui.expandable.GrandParentItem
import app.ui.expandable.ParentItem
import app.ui.expandable.UniqueItem
import itemtype.PositionType

object ItemPositionAssigner{

    // Marks each item as alone, first, inside or last within its run of neighbours sharing type and custom flag
    fun <C : UniqueItem,
            P : ParentItem<C>,
            GP : GrandParentItem<P, C>> assignPositions(items : List<ExpandableWrapper<C, P, GP>>) : Unit{

        // The checks below run in order and later ones overwrite earlier ones, so every entry ends
        // with exactly one state. For example, types A, A, A give FIRST, INSIDE, LAST. A lone A
        // between two B entries is set to FIRST and then turned into ALONE.
        items.forEachIndexed { index, position ->
            val prev = if (index >= 1) items[index - 1] else null
            val next = if (index < items.size - 1) items[index + 1] else null

            // A missing previous entry counts as a break in the run, so index 0 always starts as
            // FIRST.
            if((prev == null || prev.type != position.type || prev.isCustom != position.isCustom)) position.state = PositionType.FIRST

            if((next == null || next.type != position.type || next.isCustom != position.isCustom) && (position.state == PositionType.FIRST)) position.state = PositionType.ALONE
            if((prev != null && next != null && prev.type == position.type && next.type == position.type && next.isCustom == position.isCustom && prev.isCustom == position.isCustom)) position.state = PositionType.INSIDE
            // This only applies when the previous entry matches. It cannot clash with the INSIDE
            // check, because it requires the next entry to differ or be missing.
            if(prev != null && prev.type == position.type && prev.isCustom == position.isCustom && (next == null || next.type != position.type || position.isCustom != next.isCustom)) position.state = PositionType.LAST
        }

    }

}
