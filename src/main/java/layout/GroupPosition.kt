/*
 * Marks where an item sits within a group, or none.
 */
package layout

enum class GroupPosition {
    FIRST,
    INSIDE,
    ALONE,
    LAST,
    NONE
}
