package scroll

/** The row of a menu section that a scroll to the section brings to the top. */
enum class ScrollPosition {
    /** The section's own row. */
    GRANDPARENT,

    /** The first row inside the section. */
    CHILD
}
