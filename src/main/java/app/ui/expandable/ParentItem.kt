/*
 * Parent item that supplies its children, custom flag and unique id.
 */
package app.ui.expandable

interface ParentItem<out C : UniqueItem> {

    fun getChildList(): List<C>?
    fun isCustom(): Boolean
    fun getUniqueParameter(): Int
}
