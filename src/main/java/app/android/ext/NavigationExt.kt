package app.android.ext

import app.navigation.MenuNavigator
import router.Router

/** The router the screens navigate with. */
fun router(): Router = ResourceUtils.router()

fun getRouter(): Router = ResourceUtils.router()

/** The main activity's sections and side menu. */
val navigator: MenuNavigator
    get() = MenuNavigator
