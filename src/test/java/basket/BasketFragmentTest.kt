package basket

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.menu.MenuFragment
import cache.BranchCache
import com.foodsoul.domain.App
import com.foodsoul.presentation.base.view.base.BaseImageView
import com.foodsoul.presentation.feature.main.activity.MainActivity
import order.process.ProcessOrderFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import ru.foodsoul.c7802.R
import testing.ShopApiRule
import testing.awaitUntil
import testing.chooseDistrict
import testing.rowWith
import testing.settle
import testing.texts

/**
 * The basket: its lines and total with the server's automatic offer, the counts, promo codes known and
 * unknown to the server, keeping it over a restart, checkout and clearing.
 */
@RunWith(RobolectricTestRunner::class)
class BasketFragmentTest {

    @get:Rule
    val api = ShopApiRule()

    private val basket get() = App.instance.appComponent.basket

    @Test
    fun basketLinesTotalsPromoCodesRestartCheckoutAndClearing() {
        chooseDistrict()
        var controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        var activity = controller.get()
        openMenu(activity)

        // Cola (120, 10% off every drink by the server's automatic offer) and a Pepperoni 30 cm (520); delivery 150
        addFromMenu(activity, "Drinks", "Cola")
        addFromMenu(activity, "Pizza", "Pepperoni")
        openBasket(activity)

        val cola = lines(activity).rowWith("Cola")
        assertTrue("108 ₽" in cola.texts())
        assertTotal(activity, "778 ₽")

        // "+" raises the count and "−" lowers it
        val counter = lines(activity).rowWith("Pepperoni").findViewById<ViewGroup>(R.id.basket_item_count)
        counter.getChildAt(2).performClick()
        settle()
        assertEquals(2, basket.items.single { it.name == "Pepperoni" }.count)
        assertTotal(activity, "1298 ₽")
        lines(activity).rowWith("Pepperoni").findViewById<ViewGroup>(R.id.basket_item_count).getChildAt(0).performClick()
        settle()
        assertEquals(1, basket.items.single { it.name == "Pepperoni" }.count)

        // A code the server does not know gets the app's message and no offer
        applyPromo(activity, "NOPE")
        awaitUntil { api.server.received("promo").size == 1 && ShadowDialog.getLatestDialog()?.isShowing == true }
        assertTrue(basket.getOffers(false).isEmpty())
        ShadowDialog.getLatestDialog().dismiss()

        // PROMO10 takes 10% off the order (62.8, rounded down by the country's rounding)
        applyPromo(activity, "PROMO10")
        awaitUntil { basket.hasPromoCode("PROMO10") }
        clickDialogButton(0)
        assertTotal(activity, "716 ₽")
        assertTrue("PROMO10" in lines(activity).texts())

        // The basket is kept over a restart of the app
        controller.pause().stop().destroy()
        App.instance.onCreate()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
        openMenu(activity)
        openBasket(activity)
        assertEquals(listOf("Cola", "Pepperoni"), basket.items.map { it.name })
        lines(activity).rowWith("Pepperoni")

        // Checkout opens (after the notice of the sum missing for free delivery)
        activity.findViewById<View>(R.id.basket_go_to_personal_info).performClick()
        settle()
        clickDialogButton(1)
        awaitUntil { activity.currentFragment() is ProcessOrderFragment }
        App.instance.router.exit()
        awaitUntil { activity.currentFragment() is BasketFragment }

        // Clearing asks first, then empties the basket
        val toolbar = activity.findViewById<ViewGroup>(R.id.basket_toolbar)
        imageButtons(toolbar).last().performClick()
        settle()
        assertFalse(basket.isEmpty)
        clickDialogButton(0)
        awaitUntil { basket.isEmpty }
        settle()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.basket_empty_notify).visibility)
    }

    private fun openMenu(activity: MainActivity) {
        awaitUntil {
            activity.currentFragment() is MenuFragment && BranchCache.branch != null &&
                (activity.findViewById<RecyclerView>(R.id.menu_list)?.adapter?.itemCount ?: 0) > 0
        }
    }

    private fun addFromMenu(activity: MainActivity, section: String, food: String) {
        val menu = activity.findViewById<RecyclerView>(R.id.menu_list)
        menu.rowWith(section).performClick()
        settle()
        menu.rowWith(food).findViewById<View>(R.id.food_add).performClick()
        settle()
    }

    private fun openBasket(activity: MainActivity) {
        activity.findViewById<View>(R.id.menu_cart).performClick()
        awaitUntil { activity.currentFragment() is BasketFragment && (lines(activity).adapter?.itemCount ?: 0) > 0 }
        settle()
    }

    private fun lines(activity: MainActivity): RecyclerView = activity.findViewById(R.id.basket_recyclerView)

    private fun applyPromo(activity: MainActivity, code: String) {
        val footer = lines(activity).rowWith(activity.getString(R.string.basket_promo_apply))
        footer.findViewById<EditText>(R.id.basket_promo_field).setText(code)
        footer.findViewById<View>(R.id.basket_promo_apply).performClick()
    }

    private fun assertTotal(activity: MainActivity, total: String) {
        settle()
        val footer = lines(activity).rowWith(activity.getString(R.string.basket_promo_apply))
        assertEquals(listOf(total), footer.findViewById<View>(R.id.basket_footer_total).texts())
    }

    private fun clickDialogButton(index: Int) {
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<ViewGroup>(R.id.custom_dialog_button_container).getChildAt(index).performClick()
        settle()
    }

    private fun imageButtons(view: View): List<View> = when (view) {
        is BaseImageView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { imageButtons(view.getChildAt(it)) }
        else -> emptyList()
    }
}
