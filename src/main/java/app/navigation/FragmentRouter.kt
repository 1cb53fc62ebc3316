/*
 * Runs navigation commands in the activity's fragment container and keeps screenStack in line with
 * the fragment back stack. executeCommands first flushes pending transactions. It then rebuilds
 * screenStack from back-stack entry names, runs each command, and finally dispatches queued
 * fragment results. showScreen adds or replaces a fragment and stores the ScreenEntry's string
 * form as the back-stack name. goBack pops both the fragment back stack and screenStack.
 */
package app.navigation

import android.os.Handler
import android.os.Looper
import com.crashlytics.CrashlyticsManager
import com.foodsoul.presentation.base.navigation.FSResultHandler
import com.foodsoul.presentation.feature.main.activity.MainActivity
import app.android.ext.hideKeyboard
import locations.LocationListFragment
import commands.NavigationCommand
import router.BaseRouter
import router.Screen
import router.ScreenEntry
import ru.foodsoul.c7802.R

class FragmentRouter(
	activity: MainActivity,
	containerId: Int
): BaseRouter(activity, containerId) {
	
	private val mainHandler = Handler(Looper.getMainLooper())

	override fun executeCommands(commands: Array<NavigationCommand>) {
		activity.currentFocus?.let { it.hideKeyboard() }
		try {
			fragmentManager.executePendingTransactions()
		} catch (e: Exception) {
			CrashlyticsManager.logThrowable(e)
			// Retry once the current transaction has finished
			mainHandler.post {
				executeCommands(commands)
			}
			return
		}

		// screenStack can be rebuilt from entry names because showScreen stores
		// ScreenEntry.toString() as each back-stack name. Entries without a name are skipped.
		screenStack.clear()
		for (i in 0 until fragmentManager.backStackEntryCount) {
			fragmentManager.getBackStackEntryAt(i)?.name?.let {
				screenStack.add(
					ScreenEntry.fromName(it)
				)
			}
		}

		for (command in commands) {
			try {
				executeCommand(command)
			} catch (ex: RuntimeException) {
				// A failing command goes to handleError, and the rest of the batch still runs.
				handleError(command, ex)
			}
		}

		// Results are dispatched once, after every command in the batch has been tried.
		FSResultHandler.dispatchResults()
	}
	
	override fun goBack() {
		// The top entry is read before it is removed, so its type can decide whether the uncovered
		// fragment gets restarted.
		val screen = screenStack.lastOrNull()
		if (screenStack.isEmpty()) return finish()
		fragmentManager.popBackStack()
		screenStack.removeAt(screenStack.lastIndex)
		// For an ADD entry, the pop is flushed first so that currentFragment() returns the
		// uncovered fragment. That fragment then has onStart and onResume called directly.
		if (screen?.type == ScreenEntry.Type.ADD) {
			fragmentManager.executePendingTransactions()
			(activity as? MainActivity)?.currentFragment()?.apply {
				onStart()
				onResume()
			}
		} else return
	}
	
	override fun showScreen(
		screen: Screen,
		type: ScreenEntry.Type,
		addToBackStack: Boolean
	) {
		// A fragment already registered under the screen's tag is reused; otherwise a new one is
		// created.
		var fragment = fragmentManager.findFragmentByTag(screen.tag)
		if (fragment == null) {
			fragment = screen.createFragment(context)
		}
		fragmentManager.beginTransaction().apply {
			
			setReorderingAllowed(true)
			
			if (fragment.isAdded) {
				remove(fragment)
				fragment.onStart()
				fragment.onResume()
			}
			hideCurrentFragment(this, fragmentManager.findFragmentById(containerId), fragment)
			
			when (type) {
				ScreenEntry.Type.ADD -> {
					if (fragment is LocationListFragment) {
						setCustomAnimations(
							R.anim.slide_in_right, R.anim.slide_out_left,
							R.anim.slide_in_left, R.anim.slide_out_right
						)
					}
					
					add(containerId, fragment, screen.tag)
				}
				ScreenEntry.Type.REPLACE -> replace(containerId, fragment, screen.tag)
				else -> {}
			}
			// When addToBackStack is false, screenStack gets no entry for this screen.
			if (addToBackStack) {
				val entry = ScreenEntry(screen.tag, type)
				addToBackStack(entry.toString())
				screenStack.add(entry)
			}
			
			// Because state loss is allowed, the commit can still go through after the activity
			// has saved its state.
			commitAllowingStateLoss()
		}
	}

	fun screenEntries(): List<ScreenEntry> = screenStack
}
