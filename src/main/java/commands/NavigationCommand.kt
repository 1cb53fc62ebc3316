package commands

import router.Screen

/** What the router asks the navigator to do. */
sealed class NavigationCommand {

    /** Opens [screen] over the current one: replacing it when [clearContainer], else adding it on top. */
    class Forward(val screen: Screen, val clearContainer: Boolean) : NavigationCommand()

    /** Replaces the current screen with [screen]. */
    class Replace(val screen: Screen) : NavigationCommand()

    /** Goes back to [screen], or to the root when it is null. */
    class BackTo(val screen: Screen?) : NavigationCommand()

    /** Closes the current screen; on the root screen, the activity. */
    object Back : NavigationCommand()
}
