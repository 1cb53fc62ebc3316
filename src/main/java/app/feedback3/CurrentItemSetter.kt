/*
 * Contract for selecting a menu item; force defaults to false and clearContainer to true.
 */
package app.feedback3

import com.foodsoul.data.dto.leftmenu.MenuTypeItem

interface CurrentItemSetter {
    fun setCurrentItem(typeItem: MenuTypeItem, force: Boolean = false, clearContainer: Boolean = true)
}
