/*
 * Grandparent item that supplies its parents, direct children and unique id.
 */
package app.ui.expandable

interface GrandParentItem<P, out C : UniqueItem> {

    fun getParentList(): MutableList<P>?
    fun getChildList(): List<C>?
    fun isCustom(): Boolean
    fun getUniqueParameter(): Int
}
