/*
 * Contract for refreshing item lists, loading cache by default without clearing it.
 */
package app.items.api

import app.ui.widget.InputCallbacks

interface ItemsUpdatable : InputCallbacks {
    fun updateItems(showProgress: Boolean, loadCache: Boolean = true, clearCache: Boolean = false)
}
