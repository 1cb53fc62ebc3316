package app.navigation

import com.foodsoul.presentation.feature.main.activity.MainActivity

/** Acts on the main activity's sections when it is alive: back to the root section, or the side menu opened. */
object MenuNavigator {

    fun closeAll() {
        MainActivity.current()?.controller?.clearStack()
    }

    fun openMenu() {
        MainActivity.current()?.openMenu()
    }
}
