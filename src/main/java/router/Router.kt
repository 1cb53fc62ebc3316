package router

import commands.NavigationCommand

/**
 * What screens navigate with: it turns each call into commands for the navigator that the main
 * activity attaches while it is resumed, and keeps them until one is attached.
 */
class Router {

    private var navigator: BaseRouter? = null
    private val pending = mutableListOf<Array<NavigationCommand>>()

    fun setNavigator(navigator: BaseRouter) {
        this.navigator = navigator
        val commands = pending.toList()
        pending.clear()
        commands.forEach { navigator.executeCommands(it) }
    }

    fun removeNavigator() {
        navigator = null
    }

    /** Opens [screen]: in place of the current one when [withClear], else over it. */
    fun navigateTo(screen: Screen, withClear: Boolean = true) =
        execute(NavigationCommand.Forward(screen, withClear))

    fun navigate(screen: Screen, withClear: Boolean = true) = navigateTo(screen, withClear)

    fun replaceScreen(screen: Screen) = execute(NavigationCommand.Replace(screen))

    /** Drops every screen and shows [screen] as the root. */
    fun newRootScreen(screen: Screen) =
        execute(NavigationCommand.BackTo(null), NavigationCommand.Replace(screen))

    /** Goes back to [screen], or to the root screen when it is null. */
    fun backTo(screen: Screen?) = execute(NavigationCommand.BackTo(screen))

    fun exit() = execute(NavigationCommand.Back)

    fun back() = exit()

    fun goBack() = exit()

    fun hide() = exit()

    private fun execute(vararg commands: NavigationCommand) {
        val array = arrayOf(*commands)
        val current = navigator
        if (current != null) {
            current.executeCommands(array)
        } else {
            pending.add(array)
        }
    }
}
