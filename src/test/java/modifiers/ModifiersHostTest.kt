/*
 * Drives the Margherita's modifiers screen under Robolectric against the server that the rule
 * runs, clicking rows and counters and reading back what is selected. Each test must call
 * openMargherita first, because it sets the activity that modifier, tap, press and chosen all
 * read. Every click is followed by settle, which moves the looper clock on so the list can rebind
 * before the next lookup. The modifier helper finds a row afresh on each call by scrolling the
 * list to it. The first test checks the limits of each group, and the second checks the prompt for
 * the required group and what ends up in the basket.
 */
package modifiers

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.menu.MenuFragment
import com.foodsoul.domain.App
import com.foodsoul.presentation.base.view.CounterView
import com.foodsoul.presentation.feature.main.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import ru.foodsoul.c7802.R
import testing.ShopApiRule
import testing.awaitUntil
import testing.rowWith
import testing.settle
import testing.startAtMenu
import testing.texts

/** The modifiers screen of the seed's Margherita: crust (required, one of) and extra toppings (at most 3 in all). */
@RunWith(RobolectricTestRunner::class)
class ModifiersHostTest {

    /**
     * Before each test the rule starts the server and points the app at it, and after each test it
     * closes the server.
     */
    @get:Rule
    val api = ShopApiRule()

    /**
     * This is set only by openMargherita, so reading it before that call throws because it is
     * lateinit.
     */
    private lateinit var activity: MainActivity

    private fun openMargherita() {
        activity = startAtMenu()
        val menu = activity.findViewById<RecyclerView>(R.id.menu_list)
        // The Pizza row has to be clicked and the list settled before rowWith can find the
        // Margherita row, because rowWith only scrolls through the rows the list holds at that
        // moment.
        menu.rowWith("Pizza").performClick()
        settle()
        menu.rowWith("Margherita").findViewById<View>(R.id.food_add).performClick()
        // awaitUntil moves the clock on by 50 ms between checks and fails after 30 seconds.
        awaitUntil { activity.currentFragment() is ModifiersHost }
    }

    /** The row of [name] in the group [group], as now shown. */
    private fun modifier(group: String, name: String): View =
        activity.findViewById<RecyclerView>(R.id.modifiers_list).rowWith(group)
            .findViewById<ViewGroup>(R.id.modifier_group_items).let { items ->
                (0 until items.childCount).map { items.getChildAt(it) }.first { name in it.texts() }
            }

    private fun tap(group: String, name: String) {
        modifier(group, name).performClick()
        settle()
    }

    private fun press(counter: CounterView, plus: Boolean) {
        // Child 0 of the counter is treated as minus and child 2 as plus, and the count is read as
        // the counter's second text.
        counter.getChildAt(if (plus) 2 else 0).performClick()
        settle()
    }

    /**
     * This keeps the given names whose rows are selected, in the order they were given, so the
     * result can be compared with an ordered list.
     */
    private fun chosen(group: String, vararg names: String) = names.filter { modifier(group, it).isSelected }

    @Test
    fun choicesStayWithinTheLimitsOfEachGroup() {
        openMargherita()

        // One of: a second choice replaces the first, and tapping the chosen one of a required group keeps it
        tap("Crust", "Thin crust")
        tap("Crust", "Thick crust")
        tap("Crust", "Thick crust")
        assertEquals(listOf("Thick crust"), chosen("Crust", "Thin crust", "Thick crust"))

        // At most 3 toppings in all: once cheese counts 3 nothing else can be added, after a minus it can
        tap("Extra toppings", "Extra cheese")
        repeat(3) { press(modifier("Extra toppings", "Extra cheese").findViewById(R.id.modifier_counter), plus = true) }
        tap("Extra toppings", "Jalapeno")
        assertEquals(listOf("Extra cheese"), chosen("Extra toppings", "Extra cheese", "Jalapeno"))
        assertEquals("3", modifier("Extra toppings", "Extra cheese").findViewById<ViewGroup>(R.id.modifier_counter).texts()[1])
        press(modifier("Extra toppings", "Extra cheese").findViewById(R.id.modifier_counter), plus = false)
        tap("Extra toppings", "Jalapeno")
        assertEquals(listOf("Extra cheese", "Jalapeno"), chosen("Extra toppings", "Extra cheese", "Jalapeno"))
    }

    @Test
    fun addAsksForTheRequiredGroupThenPutsTheFoodWithItsChoicesAndQuantityInTheBasket() {
        openMargherita()
        val add = activity.findViewById<TextView>(R.id.modifiers_add)
        val basket = App.instance.appComponent.basket

        add.performClick()
        settle()
        assertTrue("Choose: Crust" in ShadowDialog.getLatestDialog().window!!.decorView.texts())
        assertTrue(activity.currentFragment() is ModifiersHost)
        assertEquals(0, basket.items.size)
        // The prompt is dismissed before the crust is chosen.
        ShadowDialog.getLatestDialog().dismiss()

        tap("Crust", "Thick crust")
        tap("Extra toppings", "Extra cheese")
        // This is the food's own quantity counter, and one plus makes the quantity 2, as the
        // basket line shows below.
        press(activity.findViewById(R.id.modifiers_count), plus = true)
        // Two pizzas, their crust and cheese paid once (this food does not multiply its modifiers)
        assertEquals(activity.getString(R.string.modifiers_add, "1010 ₽"), add.text.toString())
        add.performClick()
        awaitUntil { activity.currentFragment() is MenuFragment }

        val line = basket.items.single()
        // The choices of all categories are flattened, with orEmpty standing in for null lists,
        // and only modifiers whose count is above zero are kept.
        val choices = line.chosenParameter.categoryModifiers.orEmpty().flatMap { it.modifiers.orEmpty() }.filter { it.count > 0 }
        assertEquals(listOf("Margherita" to 2), listOf(line.name to line.count))
        // Each choice still counts 1 even though two pizzas were ordered.
        assertEquals(listOf("Thick crust" to 1, "Extra cheese" to 1), choices.map { it.name to it.count })
    }
}
