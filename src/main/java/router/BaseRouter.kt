/*
 * Holds the navigation logic shared by routers of one fragment container. executeCommand maps each
 * command to showScreen, replace, backTo or goBack, while subclasses decide how screens are shown,
 * how back works and how a batch of commands runs. screenStack records one ScreenEntry per
 * back-stack entry. replace and backTo trim screenStack and the fragment manager together, so the
 * two stay the same length.
 */
package router

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.crashlytics.CrashlyticsManager
import commands.NavigationCommand

/**
 * Runs navigation commands on the fragments of one container of [activity] and keeps the back stack
 * as [screenStack] (the navigator of the Cicerone pattern).
 */
abstract class BaseRouter(
    protected val activity: FragmentActivity,
    protected val containerId: Int,
) {

    protected val fragmentManager: FragmentManager = activity.supportFragmentManager

    protected val context: Context
        get() = activity

    protected val screenStack: MutableList<ScreenEntry> = mutableListOf()

    abstract fun executeCommands(commands: Array<NavigationCommand>)

    protected abstract fun goBack()

    protected abstract fun showScreen(screen: Screen, type: ScreenEntry.Type, addToBackStack: Boolean)

    protected open fun executeCommand(command: NavigationCommand) {
        // Forward with clearContainer shows the screen as REPLACE, otherwise as ADD; in both cases
        // it goes on the back stack.
        when (command) {
            is NavigationCommand.Forward -> showScreen(
                command.screen,
                if (command.clearContainer) ScreenEntry.Type.REPLACE else ScreenEntry.Type.ADD,
                true
            )
            is NavigationCommand.Replace -> replace(command.screen)
            is NavigationCommand.BackTo -> backTo(command.screen)
            NavigationCommand.Back -> goBack()
        }
    }

    protected open fun handleError(command: NavigationCommand, error: RuntimeException) {
        CrashlyticsManager.logThrowable(error)
    }

    protected open fun finish() {
        activity.finish()
    }

    /** Hides the shown fragment when another one is put over it. */
    protected open fun hideCurrentFragment(transaction: FragmentTransaction, current: Fragment?, next: Fragment) {
        // Showing the same fragment again leaves it visible, and a null current means nothing is
        // shown yet.
        if (current != null && current !== next) {
            transaction.hide(current)
        }
    }

    private fun replace(screen: Screen) {
        // With an empty stack the screen is shown without a back-stack entry, so there is nothing
        // to pop back to from it.
        if (screenStack.isEmpty()) {
            showScreen(screen, ScreenEntry.Type.REPLACE, false)
        } else {
            // The top entry is dropped from both the fragment manager and screenStack before the
            // new screen is pushed, so the stack keeps its length.
            fragmentManager.popBackStack()
            screenStack.removeAt(screenStack.lastIndex)
            showScreen(screen, ScreenEntry.Type.REPLACE, true)
        }
    }

    private fun backTo(screen: Screen?) {
        // The last entry with the screen's tag is chosen. A null screen, or a tag not on the
        // stack, clears everything back to the root.
        val index = if (screen == null) -1 else screenStack.indexOfLast { it.tag == screen.tag }
        if (index < 0) {
            screenStack.clear()
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        } else {
            val entry = screenStack[index]
            while (screenStack.lastIndex > index) screenStack.removeAt(screenStack.lastIndex)
            // Entries are named by ScreenEntry.toString, and popping to that name with flag 0
            // keeps the target entry itself. For example, with stack [A, B, C], backTo(A) keeps A
            // and removes B and C.
            fragmentManager.popBackStack(entry.toString(), 0)
        }
    }
}
