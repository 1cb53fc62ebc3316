package itemtype

/** Level of an item in an expandable list. */
enum class ItemType {
    CHILD,
    PARENT,
    GRANDPARENT
}
