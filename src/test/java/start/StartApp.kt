package start

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.foodsoul.presentation.feature.main.activity.MainActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import ru.foodsoul.c7802.R
import testing.ShopApiRule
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
        idleUntil { activity.currentFragment()?.view != null }
        val settled = System.currentTimeMillis() + 2_000
        idleUntil { System.currentTimeMillis() > settled }
        println("== Screen: ${activity.currentFragment()?.javaClass?.simpleName}")
        texts(activity.findViewById(R.id.main_container)).forEach { println("  $it") }
        println("== Side menu")
        texts(activity.findViewById(R.id.main_left_menu)).forEach { println("  $it") }
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
