/*
 * Starts MainActivity against the fake shop server and opens the developer settings by
 * long-pressing the side menu's first row. It then checks that saving there changes what the app
 * uses: the accent colour, and the template that chooses between the bottom bar and the side menu.
 * After each action the test waits with idleUntil until the save progress and the activity's
 * loading view are hidden, because saving loads the shop settings again.
 */
package app.developer.settings

import android.content.DialogInterface
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.android.ext.getAccentColor
import app.auth.login.LoginFragment
import app.menu.MenuFragment
import app.orders.OrderHistoryHost
import app.prefs.SettingsPreferences
import app.sales.SalesFragment
import basket.BasketFragment
import com.foodsoul.data.dto.leftmenu.MenuTypeItem
import com.foodsoul.data.dto.settings.Template
import com.foodsoul.data.dto.textdata.TextDataModelName
import com.foodsoul.presentation.feature.main.activity.MainActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomnavigation.LabelVisibilityMode
import com.jaredrummler.android.colorpicker.ColorPickerDialog
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import ru.foodsoul.c7802.R
import testing.ShopApiRule
import testing.chooseFirstCity
import testing.idleUntil
import testing.input

@RunWith(RobolectricTestRunner::class)
class DeveloperSettingsFragmentTest {

    @get:Rule
    val api = ShopApiRule()

    @Test
    fun savedAccentColourIsTheOneTheAppUses() {
        val activity = start()

        val fragment = openDeveloperSettings(activity)

        // The accent colour row opens the colour picker; a colour is picked and selected
        val accentRow = input(fragment.binding.developerContainer, TextDataModelName.DEVELOPER_SETTINGS_ACCENT_COLOR)
        (0 until accentRow.childCount).map { accentRow.getChildAt(it) }.filter { it.visibility == View.VISIBLE }
            .forEach { it.performClick() }
        // The picker is a child fragment tagged ColorPickerDialog; waiting until it is resumed
        // ensures its dialog exists.
        idleUntil { fragment.childFragmentManager.findFragmentByTag("ColorPickerDialog")?.isResumed == true }
        val picker = fragment.childFragmentManager.findFragmentByTag("ColorPickerDialog") as ColorPickerDialog
        val picked = Color.rgb(0x12, 0x9A, 0x34)
        // Sets the colour as if it had been picked, and then the positive button selects it and
        // closes the dialog.
        picker.onColorChanged(picked)
        (picker.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { fragment.childFragmentManager.findFragmentByTag("ColorPickerDialog") == null }

        fragment.binding.developerSave.performClick()
        // Waits for both the fragment's progress view and the activity's loading view to hide, so
        // the check sees the settings after they were loaded again.
        idleUntil { fragment.binding.developerProgress.root.visibility != View.VISIBLE && !isLoading(activity) }

        // Saved, and still in force after the shop settings were loaded again
        assertEquals("129A34", SettingsPreferences.accentColor?.uppercase())
        // The colour the activity resolves must be the exact picked int.
        assertEquals(picked, activity.getAccentColor())
    }

    @Test
    fun theBottomMenuTemplateSwitchesTheSectionsFromABottomBar() {
        val activity = start()

        // The shop's theme asks for the bottom menu: the bar shows, with titles, and each item opens its section
        val bar = activity.findViewById<BottomNavigationView>(R.id.main_bottom_bar)
        assertEquals(View.VISIBLE, bar.visibility)
        // Titles are shown on every item, not only the selected one.
        assertEquals(LabelVisibilityMode.LABEL_VISIBILITY_LABELED, bar.labelVisibilityMode)
        mapOf(
            MenuTypeItem.BASKET to BasketFragment::class, MenuTypeItem.SALE to SalesFragment::class,
            MenuTypeItem.ORDER_HISTORY to OrderHistoryHost::class, MenuTypeItem.PROFILE to LoginFragment::class,
            MenuTypeItem.MENU to MenuFragment::class,
        ).forEach { (item, screen) ->
            bar.findViewById<View>(item.ordinal).performClick()
            // Waits for both the section's fragment and the bar's selection to follow the tap.
            idleUntil { screen.isInstance(activity.currentFragment()) && bar.selectedItemId == item.ordinal }
        }

        // The developer settings choose the side menu: the bar goes
        val fragment = openDeveloperSettings(activity)
        // Chooses the side menu in the template spinner by the template's ordinal position.
        fragment.binding.developerContainer.selectSpinnerItem(Template.SIDE_MENU.ordinal, TextDataModelName.DEVELOPER_SETTINGS_TEMPLATE)
        fragment.binding.developerSave.performClick()
        idleUntil { fragment.binding.developerProgress.root.visibility != View.VISIBLE && !isLoading(activity) }
        // After the save and reload, the bottom bar is gone.
        assertEquals(View.GONE, bar.visibility)
    }

    /** The app started in the seed's first city, the shop settings loaded. */
    private fun start(): MainActivity {
        chooseFirstCity(api.server)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Ready once the first screen has a view and the loading overlay is hidden.
        idleUntil { activity.currentFragment()?.view != null && !isLoading(activity) }
        return activity
    }

    /** A long press on the logo at the top of the side menu opens the developer settings. */
    private fun openDeveloperSettings(activity: MainActivity): DeveloperSettingsFragment {
        val menu = activity.findViewById<RecyclerView>(R.id.main_left_menu)
        // Waits until the side menu list has laid out its first row.
        idleUntil { menu.findViewHolderForAdapterPosition(0) != null }
        menu.findViewHolderForAdapterPosition(0)!!.itemView.performLongClick()
        idleUntil { activity.currentFragment() is DeveloperSettingsFragment && activity.currentFragment()?.view != null }
        return activity.currentFragment() as DeveloperSettingsFragment
    }

    /**
     * The app counts as loading while the main loading overlay is visible.
     */
    private fun isLoading(activity: MainActivity) = activity.findViewById<ViewGroup>(R.id.main_loading).visibility == View.VISIBLE
}
