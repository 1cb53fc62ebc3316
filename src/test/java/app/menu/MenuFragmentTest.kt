package app.menu

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.prefs.SettingsPreferences
import com.foodsoul.data.dto.leftmenu.MenuTypeItem
import com.foodsoul.data.dto.settings.Template
import com.foodsoul.domain.App
import com.foodsoul.presentation.base.bottomDialog.BottomDialog
import leftmenu.LeftMenuAdapter
import modifiers.ModifiersHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import ru.foodsoul.c7802.R
import testing.ShopApiRule
import testing.awaitUntil
import testing.openMenu
import testing.rowTexts
import testing.rowWith
import testing.settle
import testing.startAtMenu
import testing.texts

/** The menu of the chosen district: its sections, the label filter, adding foods and a food with a modifier; a price changed on the server; its pictures and the word of its search button. */
@RunWith(RobolectricTestRunner::class)
class MenuFragmentTest {

    @get:Rule
    val api = ShopApiRule()

    @Test
    fun addsFoodsAndAFoodWithAModifierToTheBasket() {
        val activity = startAtMenu()
        // The list is looked up anew on each use, because the menu screen is left and entered
        // again during the test.
        val menu = { activity.findViewById<RecyclerView>(R.id.menu_list) }

        // The sections are the server's categories (the app's own ones have no name under Robolectric)
        val sections = menu().rowTexts().flatten()
        assertTrue(sections.containsAll(listOf("Pizza", "Rolls", "Drinks", "Desserts")))

        // An informing offer of the server opens its banner
        activity.findViewById<RecyclerView>(R.id.menu_offers).rowWith("Happy hours").performClick()
        settle()
        // The banner is a BottomDialog among the current fragment's children; single fails if none
        // or several are shown.
        val banner = activity.currentFragment()!!.childFragmentManager.fragments.filterIsInstance<BottomDialog>().single()
        assertTrue(banner.requireView().texts().containsAll(listOf("Happy hours", "From 15:00 to 18:00 rolls are 15% cheaper at our pickup points")))
        banner.dismissDialog()
        settle()

        // Filtering by "Spicy" leaves the categories of spicy foods, and in them only those foods
        activity.findViewById<RecyclerView>(R.id.menu_labels).rowWith("Spicy").performClick()
        settle()
        // Keeping only the names from the full section list drops food rows and leaves the
        // categories in their order.
        assertEquals(listOf("Pizza", "Rolls"), menu().rowTexts().flatten().filter { it in sections })
        menu().rowWith("Rolls").performClick()
        settle()
        val rolls = menu().rowTexts().flatten()
        assertTrue("Spicy salmon" in rolls)
        assertTrue("California" !in rolls)
        // A second tap clears the filter, so the later steps see every food.
        activity.findViewById<RecyclerView>(R.id.menu_labels).rowWith("Spicy").performClick()
        settle()

        // Two foods without modifiers go straight into the basket; the button counts them
        menu().rowWith("Drinks").performClick()
        settle()
        // Prices are in the country's format; the server's 10% on drinks shows the old price beside the new one
        assertTrue(menu().rowWith("Cola").texts().containsAll(listOf("108 ₽", "120 ₽")))
        menu().rowWith("Cola").findViewById<View>(R.id.food_add).performClick()
        menu().rowWith("Green tea").findViewById<View>(R.id.food_add).performClick()
        settle()
        // The button's text is menu_basket_button formatted with the count of basket items, 2
        // here.
        assertEquals(activity.getString(R.string.menu_basket_button, 2), activity.findViewById<TextView>(R.id.menu_cart).text)

        // A food with a required modifier opens the modifiers screen
        menu().rowWith("Pizza").performClick()
        settle()
        menu().rowWith("Margherita").findViewById<View>(R.id.food_add).performClick()
        awaitUntil { activity.currentFragment() is ModifiersHost }
        val modifiers = activity.findViewById<RecyclerView>(R.id.modifiers_list)
        // The group is a list row. Its modifiers sit in a nested container, where the one named
        // "Thick crust" is tapped.
        modifiers.rowWith("Thick crust").let { group ->
            val row = group.findViewById<ViewGroup>(R.id.modifier_group_items).let { items ->
                (0 until items.childCount).map { items.getChildAt(it) }.first { "Thick crust" in it.texts() }
            }
            row.performClick()
        }
        settle()
        activity.findViewById<View>(R.id.modifiers_add).performClick()
        awaitUntil { activity.currentFragment() is MenuFragment }

        val basket = App.instance.appComponent.basket
        val pizza = basket.items.single { it.name == "Margherita" }
        // Only modifiers with a count above zero were chosen.
        val chosen = pizza.chosenParameter.categoryModifiers.orEmpty().flatMap { it.modifiers.orEmpty() }.filter { it.count > 0 }
        assertEquals(listOf("Thick crust"), chosen.map { it.name })
        // Base 450 plus the crust's 50 gives 500 for the pizza's count.
        assertEquals(450.0 + 50.0, pizza.chosenParameter.getCalculatedPriceFull(pizza.count), 0.001)
        assertEquals(listOf("Cola", "Green tea", "Margherita"), basket.items.map { it.name })
        assertEquals(activity.getString(R.string.menu_basket_button, 3), activity.findViewById<TextView>(R.id.menu_cart).text)
    }

    @Test
    fun theSideMenuTemplateShowsAPriceChangedOnTheServerWhenTheMenuOpensAgain() {
        // Both are set before the start, so the app comes up with the side-menu template.
        SettingsPreferences.setSettingsChanged(true)
        SettingsPreferences.setTemplateName(Template.SIDE_MENU.name)
        val activity = startAtMenu()
        val menu = { activity.findViewById<RecyclerView>(R.id.menu_list) }
        menu().rowWith("Pizza").performClick()
        settle()
        assertTrue("520 ₽" in menu().rowWith("Pepperoni").texts())

        // The chain raises the Pepperoni with a new data version; the menu is opened again from the side menu
        val sections = activity.findViewById<RecyclerView>(R.id.main_left_menu).adapter as LeftMenuAdapter
        fun reopenedPepperoni(): List<String> {
            // Leaving for About first makes choosing MENU open the menu again, rather than
            // re-select the current screen.
            sections.onItemClickListener!!.invoke(MenuTypeItem.ABOUT)
            awaitUntil { activity.currentFragment() !is MenuFragment }
            // The number of branch requests so far, so the wait can tell when a new load has gone
            // out.
            val loads = api.server.received("branch").size
            sections.onItemClickListener!!.invoke(MenuTypeItem.MENU)
            openMenu(activity)
            // The menu is only read once the new branch request was made and the progress is
            // hidden.
            awaitUntil { api.server.received("branch").size > loads && activity.findViewById<View>(R.id.menu_progress).visibility != View.VISIBLE }
            settle()
            menu().rowWith("Pizza").performClick()
            settle()
            return menu().rowWith("Pepperoni").texts()
        }
        // Pepperoni rises from 520 ₽ to 560 ₽ on the server.
        api.server.setPrice(21, 560.0)
        assertTrue("560 ₽" in reopenedPepperoni())
        // Unchanged since, the server answers "not modified" and the cached menu shows
        assertTrue("560 ₽" in reopenedPepperoni())
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun showsTheServersImagesAndAWordBesideTheToolbarsImageButtons() {
        val activity = startAtMenu()

        // A category's picture is the server's image: its middle is drawn, not clear
        val picture = activity.findViewById<RecyclerView>(R.id.menu_list).rowWith("Pizza").findViewById<ImageView>(R.id.category_image)
        awaitUntil { picture.drawable != null }
        // Real pixels need the native graphics mode set on this test; the bitmap is the image view
        // drawn at its laid-out size.
        val drawn = Bitmap.createBitmap(picture.width, picture.height, Bitmap.Config.ARGB_8888).also { picture.draw(Canvas(it)) }
        // A centre pixel with alpha above zero means the downloaded image was drawn rather than
        // left clear.
        assertTrue(Color.alpha(drawn.getPixel(drawn.width / 2, drawn.height / 2)) > 0)

        // The search button, which shows a placeholder image, carries its word
        assertTrue("Search" in activity.window.decorView.texts())
    }
}
