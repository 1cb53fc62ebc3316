/*
 * Wraps one item of a three-level tree (grandparent, parent or child) for an expandable list, and
 * type records which level it holds. Each constructor fills exactly one item field and also wraps
 * that item's descendants right away. A grandparent wraps its parents and its direct children, and
 * each wrapped parent in turn wraps its own children. visibleChildren returns the next level as a
 * new list, while callers set state and isExpanded.
 */
package app.ui.expandable

import itemtype.ItemType
import itemtype.PositionType

/**
 * Container (wrapper) for the parent and child data encapsulation
 *
 * @param C - reference to a child element (denote the absence of any child hierarchy)
 * @param P - reference to a parent element (indicate PARENT possible existence as well as CHILD)
 * @param GP - reference to a grand parent element (indicate GP possible existence as well as P and C)
 */
class ExpandableWrapper<C, P, GP> where
    C : UniqueItem,
    P : ParentItem<C>,
    GP : GrandParentItem<P, C> {

    var grandParent: GP? = null
        private set

    var parent: P? = null
        private set

    var child: C? = null
        private set

    var type: ItemType = ItemType.CHILD
        private set

    // It is publicly writable and is part of equals and hashCode, so reassigning it changes the
    // wrapper's hash.
    var state: PositionType = PositionType.INSIDE
    // It is not compared in equals, so expanding or collapsing a wrapper keeps it equal to its
    // copies.
    var isExpanded = false

    var isCustom: Boolean = false
        private set

    private var parentWrappers: List<ExpandableWrapper<C, P, GP>>? = null
    private var childWrappers: List<ExpandableWrapper<C, P, GP>>? = null

    constructor(child: C) {
        this.child = child
        this.type = ItemType.CHILD
        this.isExpanded = false
    }

    constructor(parent: P) {
        this.parent = parent
        this.type = ItemType.PARENT
        this.isCustom = parent.isCustom()
        this.isExpanded = false
        parent.getChildList()?.let { childList ->
            this.childWrappers = childList
                .map { child -> ExpandableWrapper<C, P, GP>(child) }
                .toList()
        }
    }

    constructor(grandParent: GP) {
        this.grandParent = grandParent
        this.type = ItemType.GRANDPARENT
        this.isCustom = grandParent.isCustom()
        // A null parent list or child list leaves the matching wrapper list null rather than
        // empty.
        grandParent.getParentList()?.let { parentList ->
            this.parentWrappers = parentList
                .map { parent -> ExpandableWrapper<C, P, GP>(parent) }
                .toList()
        }
        grandParent.getChildList()?.let { childList ->
            this.childWrappers = childList
                .map { child -> ExpandableWrapper<C, P, GP>(child) }
                .toList()
        }
    }

    // Checks grandParent, then parent, then child; each constructor sets only one of them, so this
    // returns the wrapped item's own value.
    fun getUniqueParameter(): Int {
        this.grandParent?.let { return it.getUniqueParameter() }
        this.parent?.let { return it.getUniqueParameter() }
        this.child?.let { return it.getUniqueParameter() }
        return 0
    }

    // For a grandparent, the parent wrappers come first and the direct child wrappers follow: 2
    // parents and 3 children give 5 items, and if both lists are null the result is an empty list.
    // A parent returns a copy of its child wrappers or null, and a child always returns null.
    val visibleChildren: MutableList<ExpandableWrapper<C, P, GP>>?
        get() {
            return when (this.type) {
                ItemType.GRANDPARENT -> {
                    val data = mutableListOf<ExpandableWrapper<C, P, GP>>()
                    this.parentWrappers?.let { data.addAll(it) }
                    this.childWrappers?.let { data.addAll(it) }
                    return data
                }
                ItemType.PARENT -> this.childWrappers?.toMutableList()
                else -> null
            }
        }

    // The nested wrapper lists are compared element by element, which calls equals on each child
    // wrapper.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ExpandableWrapper<*, *, *>

        if (grandParent != other.grandParent) return false
        if (parent != other.parent) return false
        if (child != other.child) return false
        if (type != other.type) return false
        if (state != other.state) return false
        if (parentWrappers != other.parentWrappers) return false
        if (childWrappers != other.childWrappers) return false

        return true
    }

    override fun hashCode(): Int {
        var result: Int = grandParent?.hashCode() ?: 0
        result = 31 * result + (parent?.hashCode() ?: 0)
        result = 31 * result + (child?.hashCode() ?: 0)
        result = 31 * result + type.hashCode()
        result = 31 * result + state.hashCode()
        result = 31 * result + (parentWrappers?.hashCode() ?: 0)
        result = 31 * result + (childWrappers?.hashCode() ?: 0)
        return result
    }
}
