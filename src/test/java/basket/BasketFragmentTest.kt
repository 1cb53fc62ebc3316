package basket

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import app.android.ext.BottomDialogFactory
import com.foodsoul.data.dto.leftmenu.MenuTypeItem
import com.foodsoul.domain.App
import com.foodsoul.presentation.base.view.base.BaseImageView
import com.foodsoul.presentation.feature.main.activity.MainActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import order.process.ProcessOrderFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import ru.foodsoul.c7802.R
import testing.ShopApiRule
import testing.awaitUntil
import testing.chooseDistrict
import testing.openMenu
import testing.rowTexts
import testing.rowWith
import testing.settle
import testing.signIn
import testing.startAtMenu
import testing.texts

/**
 * The basket: its lines and total with the server's automatic offer, the counts, promo codes known and
 * unknown to the server, keeping it over a restart, checkout and clearing; bonuses to pay, the gift of an
 * offer and the minimum order; the basket's sum on the bottom bar and the side menu.
 */
@RunWith(RobolectricTestRunner::class)
class BasketFragmentTest {

    @get:Rule
    val api = ShopApiRule()

    /**
     * This is read on each use, so after App.instance.onCreate() the test works with the basket
     * then in place.
     */
    private val basket get() = App.instance.appComponent.basket

    /** Each test starts from an empty basket (the one kept by the app's preferences outlives a test). */
    @Before
    fun emptyBasket() {
        basket.clear()
    }

    @Test
    fun basketLinesTotalsPromoCodesRestartCheckoutAndClearing() {
        chooseDistrict()
        var controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        var activity = controller.get()
        openMenu(activity)

        // Cola (120, 10% off every drink by the server's automatic offer) and a Pepperoni 30 cm (520); delivery 150
        addFromMenu(activity, "Drinks", "Cola")
        // Pepperoni is added second, so the basket's item order is Cola then Pepperoni, as checked
        // after the restart.
        addFromMenu(activity, "Pizza", "Pepperoni")
        openBasket(activity)

        val cola = lines(activity).rowWith("Cola")
        assertTrue("108 ₽" in cola.texts())
        // 108 + 520 + 150 delivery = 778.
        assertTotal(activity, "778 ₽")

        // "+" raises the count and "−" lowers it
        val counter = lines(activity).rowWith("Pepperoni").findViewById<ViewGroup>(R.id.basket_item_count)
        // In the count group child 2 is "+" and child 0 is "−".
        counter.getChildAt(2).performClick()
        settle()
        assertEquals(2, basket.items.single { it.name == "Pepperoni" }.count)
        // 108 + 2 × 520 + 150 = 1298.
        assertTotal(activity, "1298 ₽")
        lines(activity).rowWith("Pepperoni").findViewById<ViewGroup>(R.id.basket_item_count).getChildAt(0).performClick()
        settle()
        assertEquals(1, basket.items.single { it.name == "Pepperoni" }.count)

        // A code the server does not know gets the app's message and no offer
        applyPromo(activity, "NOPE")
        // Exactly one promo request: the refusal follows the server's answer.
        awaitUntil { api.server.received("promo").size == 1 && ShadowDialog.getLatestDialog()?.isShowing == true }
        assertTrue(basket.getOffers(false).isEmpty())
        ShadowDialog.getLatestDialog().dismiss()

        // PROMO10 takes 10% off the order (62.8, rounded down by the country's rounding)
        applyPromo(activity, "PROMO10")
        awaitUntil { basket.hasPromoCode("PROMO10") }
        // Applying the code brings up a dialog, which its first button closes before the total is
        // read.
        clickDialogButton(0)
        // 10% of 108 + 520 is 62.8, taken as 62: 778 − 62 = 716. Delivery is not discounted.
        assertTotal(activity, "716 ₽")
        assertTrue("PROMO10" in lines(activity).rowTexts().flatten())

        // The basket is kept over a restart of the app
        controller.pause().stop().destroy()
        // onCreate runs the app start again, so the basket must come back from what the app kept,
        // not from the old screen.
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
        // The second button of the free-delivery notice goes on to checkout.
        clickDialogButton(1)
        awaitUntil { activity.currentFragment() is ProcessOrderFragment }
        App.instance.router.exit()
        awaitUntil { activity.currentFragment() is BasketFragment }

        // Clearing asks first, then empties the basket
        val toolbar = activity.findViewById<ViewGroup>(R.id.basket_toolbar)
        // The clear button is the last image button of the toolbar in layout order.
        imageButtons(toolbar).last().performClick()
        settle()
        // The first click only asks; the basket stays full until the dialog's first button
        // confirms.
        assertFalse(basket.isEmpty)
        clickDialogButton(0)
        awaitUntil { basket.isEmpty }
        // The empty notice is drawn on a later frame.
        settle()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.basket_empty_notify).visibility)
    }

    @Test
    fun bonusesToPayComeDownToWhatTheSmallerBasketAllows() {
        val activity = startAtMenu()
        signIn(api.server)
        addFromMenu(activity, "Pizza", "Pepperoni")
        addFromMenu(activity, "Drinks", "Cola")
        openBasket(activity)
        awaitUntil { payBonuses(activity).visibility == View.VISIBLE }

        // All 150 bonuses of the client pay for 30 % of 628
        payBonuses(activity).performClick()
        // 30% of 628 is 188.4, more than the client's 150, so all 150 are taken.
        awaitUntil { basket.bonusesToPay == 150.0 }
        // Without the Pepperoni 30 % of the Cola's 108 may be paid, and the total takes off that much
        lines(activity).rowWith("Pepperoni").findViewById<ViewGroup>(R.id.basket_item_count).getChildAt(0).performClick()
        awaitUntil { basket.items.size == 1 }
        assertTotal(activity, "226 ₽")
        // 30% of 108 is 32.4, kept as 32: 108 + 150 − 32 = 226.
        assertEquals(32.0, basket.bonusesToPay, 0.001)
        // A second Cola: while ticked, the amount follows the rules up again (30 % of 216), shown, taken off and sent
        lines(activity).rowWith("Cola").findViewById<ViewGroup>(R.id.basket_item_count).getChildAt(2).performClick()
        awaitUntil { basket.items.single().count == 2 }
        assertTotal(activity, "302 ₽")
        // 30% of 216 is 64.8, kept as 64: 216 + 150 − 64 = 302.
        assertEquals(64.0, basket.bonusesToPay, 0.001)
        assertTrue(payBonuses(activity).isChecked)
    }

    @Test
    fun theBasketSumOnTheBottomBarAndTheSideMenuFollowsEachAddAndRemove() {
        val activity = startAtMenu()
        val bar = activity.findViewById<BottomNavigationView>(R.id.main_bottom_bar)
        // The bar item's id and the side menu's row index are both the BASKET ordinal.
        val barSum = { bar.menu.findItem(MenuTypeItem.BASKET.ordinal).title.toString() }
        val sideSum = { activity.findViewById<RecyclerView>(R.id.main_left_menu).rowTexts()[MenuTypeItem.BASKET.ordinal] }

        addFromMenu(activity, "Pizza", "Pepperoni")
        // The bar shows the food sum without delivery.
        assertEquals("520 ₽", barSum())
        assertEquals(listOf("520 ₽"), sideSum())
        addFromMenu(activity, "Drinks", "Cola")
        openBasket(activity)
        pepperoniCounter(activity).getChildAt(2).performClick()
        settle()
        // 2 × 520 + 108 = 1148.
        assertEquals("1148 ₽", barSum())
        lines(activity).rowWith("Cola").findViewById<ViewGroup>(R.id.basket_item_count).getChildAt(0).performClick()
        awaitUntil { basket.items.size == 1 }
        settle()
        // Without the Cola: 2 × 520 = 1040.
        assertEquals("1040 ₽", barSum())
        assertEquals(listOf("1040 ₽"), sideSum())
    }

    @Test
    fun giftRowComesWithTheChangeThatEarnsItAndTheGiftGoesWhenTheBasketFallsBelow() {
        val activity = startAtMenu()
        addFromMenu(activity, "Pizza", "Pepperoni")
        openBasket(activity)
        pepperoniCounter(activity).getChildAt(2).performClick()
        settle()
        // Two Pepperoni make 1040, under the offer's 1500, so there is no gift row.
        assertNull(giftRow(activity))

        // A third Pepperoni makes 1560: the "choose your gift" row shows at once, and the cookie is chosen
        pepperoniCounter(activity).getChildAt(2).performClick()
        settle()
        giftRow(activity)!!.performClick()
        settle()
        // The chooser is the dialog fragment tagged "BottomDialog"; its controls live in the
        // dialog's window.
        val chooser = (activity.supportFragmentManager.findFragmentByTag("BottomDialog") as DialogFragment).requireDialog().window!!.decorView
        // "+" picks one cookie, and the select button confirms the choice.
        chooser.findViewById<ViewGroup>(R.id.free_item_count).getChildAt(2).performClick()
        chooser.findViewWithTag<View>(BottomDialogFactory.SELECT_BUTTON_TAG).performClick()
        awaitUntil { basket.items.any { it.isFreeItem } }

        // Back to 1040, below the offer's 1500: the cookie leaves the basket
        pepperoniCounter(activity).getChildAt(0).performClick()
        awaitUntil { basket.items.single().count == 2 }
        settle()
        assertEquals(listOf("Pepperoni"), basket.items.map { it.name })
    }

    @Test
    fun basketBelowTheMinimumOrderDoesNotGoToCheckout() {
        val activity = startAtMenu()
        addFromMenu(activity, "Drinks", "Green tea")
        openBasket(activity)

        // 90 of the district's minimum 500: the app says what is missing, and its only answer stays in the basket
        activity.findViewById<View>(R.id.basket_go_to_personal_info).performClick()
        settle()
        val buttons = ShadowDialog.getLatestDialog().findViewById<ViewGroup>(R.id.custom_dialog_button_container)
        // The answer is taken as the last child of the button container. 500 − 90 = 410 is
        // missing.
        buttons.getChildAt(buttons.childCount - 1).performClick()
        settle()
        assertTrue(activity.currentFragment() is BasketFragment)
    }

    private fun payBonuses(activity: MainActivity): CheckBox = footer(activity).findViewById(R.id.basket_footer_pay_bonuses)

    /**
     * The footer row is found by the apply button's text, since rowWith matches shown text.
     */
    private fun footer(activity: MainActivity): View = lines(activity).rowWith(activity.getString(R.string.basket_promo_apply))

    private fun pepperoniCounter(activity: MainActivity): ViewGroup =
        lines(activity).rowWith("Pepperoni").findViewById(R.id.basket_item_count)

    /**
     * This is null while no row holds the offer's free text.
     */
    private fun giftRow(activity: MainActivity): View? =
        lines(activity).findViewById<View>(R.id.offer_free_text)?.let { lines(activity).findContainingItemView(it) }

    private fun addFromMenu(activity: MainActivity, section: String, food: String) {
        val menu = activity.findViewById<RecyclerView>(R.id.menu_list)
        menu.rowWith(section).performClick()
        settle()
        menu.rowWith(food).findViewById<View>(R.id.food_add).performClick()
        settle()
    }

    private fun openBasket(activity: MainActivity) {
        activity.findViewById<View>(R.id.menu_cart).performClick()
        // Basket lines load after the screen opens, so at least one row is awaited.
        awaitUntil { activity.currentFragment() is BasketFragment && (lines(activity).adapter?.itemCount ?: 0) > 0 }
        settle()
    }

    private fun lines(activity: MainActivity): RecyclerView = activity.findViewById(R.id.basket_recyclerView)

    private fun applyPromo(activity: MainActivity, code: String) {
        footer(activity).findViewById<EditText>(R.id.basket_promo_field).setText(code)
        footer(activity).findViewById<View>(R.id.basket_promo_apply).performClick()
    }

    private fun assertTotal(activity: MainActivity, total: String) {
        settle()
        // Settling first lets the recalculated total be drawn.
        assertEquals(listOf(total), footer(activity).findViewById<View>(R.id.basket_footer_total).texts())
    }

    private fun clickDialogButton(index: Int) {
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<ViewGroup>(R.id.custom_dialog_button_container).getChildAt(index).performClick()
        settle()
    }

    /**
     * Depth first, in child order, so the list follows layout order.
     */
    private fun imageButtons(view: View): List<View> = when (view) {
        is BaseImageView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { imageButtons(view.getChildAt(it)) }
        else -> emptyList()
    }
}
