package start

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import app.menu.MenuFragment
import org.robolectric.shadows.ShadowDialog
import androidx.recyclerview.widget.RecyclerView
import com.foodsoul.data.dto.leftmenu.MenuTypeItem
import leftmenu.LeftMenuAdapter
import com.foodsoul.presentation.feature.main.activity.MainActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import ru.foodsoul.c7802.R
import testing.ShopApiRule
import testing.awaitUntil
import testing.idleUntil

/**
 * The app's start here: runs the shop-API replacement, points the app at it, starts MainActivity under
 * Robolectric and prints what the first screen and the side menu show. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @get:Rule
    val api = ShopApiRule()

    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // This waits until the first fragment has a view, before anything is printed.
        idleUntil { activity.currentFragment()?.view != null }
        // This idles for two seconds of real time, so answers from other threads can reach the
        // first screen.
        val settled = System.currentTimeMillis() + 2_000
        idleUntil { System.currentTimeMillis() > settled }
        println("== Screen: ${activity.currentFragment()?.javaClass?.simpleName}")
        texts(activity.findViewById(R.id.main_container)).forEach { println("  $it") }
        // As a user: the first city, the notice, delivery, the first district; then the menu of that branch
        tap(find(activity.window.decorView) { it is TextView && it.text.toString() == "Moscow" })
        val centre = { find(activity.window.decorView) { it is TextView && it.text.toString() == "Centre" } }
        // Each pass clears one dialog by its first button, until Centre is shown. If neither a
        // dialog nor Centre comes, awaitUntil times out.
        while (centre() == null) {
            awaitUntil { dialogButton() != null || centre() != null }
            dialogButton()?.let { tap(it) }
        }
        // Centre is found again here, so the view clicked is the one shown now.
        tap(centre())
        awaitUntil { activity.currentFragment() is MenuFragment && activity.currentFragment()?.view != null }

        // The side menu's titles come from string resources, which read empty under Robolectric: its sections are
        // printed by type, each with the screen it opens
        val menu = activity.findViewById<RecyclerView>(R.id.main_left_menu).adapter as LeftMenuAdapter
        println("== Side menu")
        menu.items.toList().filter { it.type != MenuTypeItem.HEADER }.forEach { item ->
            menu.onItemClickListener?.invoke(item.type)
            val opened = System.currentTimeMillis() + 500
            idleUntil { System.currentTimeMillis() > opened }
            println("  ${item.type} -> ${activity.currentFragment()?.javaClass?.simpleName}")
        }
    }

    /** The first button of the dialog on top. */
    private fun dialogButton(): View? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        ?.let { find(it.window!!.decorView) { view -> view is Button } }

    private fun find(view: View, match: (View) -> Boolean): View? = when {
        // Only a shown view can match. The search is depth-first, so the first match in child
        // order wins.
        view.isShown && match(view) -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), match) }
        else -> null
    }

    /** Clicks [view] as a finger would: on the nearest view that takes clicks. */
    private fun tap(view: View?) {
        var target = view
        // The search climbs to the nearest ancestor that has a click listener. If none has one,
        // the view itself is clicked; a null view throws.
        while (target != null && !target.hasOnClickListeners()) target = target.parent as? View
        (target ?: view)!!.performClick()
    }

    private fun texts(view: View): List<String> = when {
        // INVISIBLE and GONE views are both skipped, along with everything under them.
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
