/*
 * Supplies the integer id that ExpandableWrapper reports for a wrapped item.
 */
package app.ui.expandable

interface UniqueItem {

    fun getUniqueParameter(): Int
}
