package itemtype

/** Place of an item within its run of neighbours of the same kind (drives rounded corners). */
enum class PositionType {
    ALONE,
    FIRST,
    INSIDE,
    LAST
}
