/*
 * Checks that ItemPositionAssigner sets each wrapped item's state from its run of neighbours.
 * Consecutive items of one kind get FIRST, INSIDE and LAST, and a lone item gets ALONE. Bare Child
 * and Parent classes supply only the ids and flags the assigner reads.
 */
package app.cart.position

import app.ui.expandable.ExpandableWrapper
import app.ui.expandable.GrandParentItem
import app.ui.expandable.ParentItem
import app.ui.expandable.UniqueItem
import itemtype.PositionType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ItemPositionAssignerTest {

    private class Child(private val id: Int) : UniqueItem {
        override fun getUniqueParameter() = id
    }

    private class Parent(private val id: Int, private val custom: Boolean = false) : ParentItem<Child> {
        /**
         * No children are needed here, so the list is null.
         */
        override fun getChildList(): List<Child>? = null
        override fun isCustom() = custom
        override fun getUniqueParameter() = id
    }

    private abstract class Grand : GrandParentItem<Parent, Child>

    private fun parent(id: Int, custom: Boolean = false) =
        ExpandableWrapper<Child, Parent, Grand>(Parent(id, custom))

    private fun child(id: Int) = ExpandableWrapper<Child, Parent, Grand>(Child(id))

    @Test
    fun runsOfSameKindGetFirstInsideLastAndLoneItemsAlone() {
        /**
         * Parents 1 to 3 form one run, child 4 breaks it and stands alone, and custom parents 5
         * and 6 form a run of two.
         */
        val items = listOf(parent(1), parent(2), parent(3), child(4), parent(5, custom = true), parent(6, custom = true))

        /**
         * The states are set on the wrappers in place; the list itself is not replaced.
         */
        ItemPositionAssigner.assignPositions(items)

        assertEquals(
            listOf(PositionType.FIRST, PositionType.INSIDE, PositionType.LAST, PositionType.ALONE,
                PositionType.FIRST, PositionType.LAST),
            items.map { it.state }
        )
    }
}
