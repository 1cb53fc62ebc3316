package locations

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import app.android.ext.ResourceUtils
import app.menu.MenuFragment
import app.navigation.Screens
import app.prefs.LocationPrefs
import androidx.recyclerview.widget.RecyclerView
import com.foodsoul.data.dto.locations.LocationModel
import com.foodsoul.data.dto.locations.LocationModelType
import com.foodsoul.presentation.feature.main.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import pickup.PickUpHost
import ru.foodsoul.c7802.R
import testing.ShopApiRule
import testing.awaitUntil
import testing.chooseDistrict
import testing.idleUntil
import testing.openMenu
import testing.rowTexts
import testing.rowWith
import testing.settle
import testing.startAtMenu
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LocationsFragmentTest {

    @get:Rule
    val api = ShopApiRule()

    @Test
    fun picksCityThenDistrictAndTheMenuOfThatBranchLoads() {
        // A first start: no city chosen yet
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        // No city yet: the app starts on the city list, countries as headers
        idleUntil { activity.currentFragment() is LocationsFragment && find(activity, "Moscow") != null }
        assertTrue(find(activity, "\uD83C\uDDF7\uD83C\uDDFA Russia") != null)
        // click climbs to the row that takes clicks; the text view itself has none.
        click(find(activity, "Moscow")!!)

        // A one-time notice about the kept location comes first
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The notice has exactly one button; single() fails if that changes.
        buttons(ShadowDialog.getLatestDialog().window!!.decorView).single().performClick()

        // The city is kept, the push token re-sent for it, and the menu opens asking delivery or pickup
        idleUntil { activity.currentFragment() is MenuFragment && dialogWith(activity.getString(R.string.pd_dialog_title)) != null }
        assertEquals("Moscow", LocationPrefs.currentCity?.name)
        assertEquals("Russia", LocationPrefs.country?.name)
        // The token is sent again once a city is chosen.
        assertTrue(api.server.received("push/token").isNotEmpty())
        // The first button leads to the district list.
        buttons(dialogWith(activity.getString(R.string.pd_dialog_title))).first().performClick()

        // The districts of the city, each with today's hours
        idleUntil { activity.currentFragment() is LocationListFragment && find(activity, "North") != null }
        assertTrue(find(activity, "Centre") != null)
        click(find(activity, "North")!!)

        // The district is kept and the branch data of that district is loaded for the menu
        idleUntil { activity.currentFragment() is MenuFragment && LocationPrefs.district != null }
        // The branch request names the chosen district in its District header: 12 for North.
        idleUntil { api.server.received("branch").any { it.header("District") == "12" } }
        assertEquals(12, LocationPrefs.district?.id)
    }

    @Test
    fun choosingPickupPointsAgainAndAgainKeepsTheAppOpen() {
        val activity = startAtMenu()
        // each choice loads its branch, and the menu refreshes itself on coming back: no closed screen adds requests
        val requestsOfAChoice = (0 until 3).map { time ->
            val before = api.server.received("branch").size
            // Each choice counts only the requests made after its own start.
            activity.findViewById<View>(R.id.menu_pickup_button).performClick()
            awaitUntil { activity.currentFragment() is PickUpHost }
            // Choices alternate, so each differs from the one before; choices 0 and 2 are Arbat,
            // which stays kept at the end.
            activity.findViewById<RecyclerView>(R.id.pick_up_list).rowWith(if (time % 2 == 0) "Arbat" else "Tverskaya").performClick()
            awaitUntil { activity.currentFragment() is MenuFragment && api.server.received("branch").size > before }
            // A second of running lets late requests from closed screens arrive before counting.
            settle(1000)
            assertFalse(activity.isFinishing)
            api.server.received("branch").size - before
        }
        // A closed screen that still fetched would make a later count grow, so all three counts
        // must equal the first.
        assertEquals(List(3) { requestsOfAChoice[0] }, requestsOfAChoice)
        assertEquals("Arbat", LocationPrefs.pickupAddress?.name)
    }

    @Test
    fun theDistrictListKeepsItsRowsWhenTheDeviceTurnsAndASecondListLeavesThem() {
        chooseDistrict()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        openMenu(controller.get())
        controller.get().findViewById<View>(R.id.menu_delivery_button).performClick()
        awaitUntil { controller.get().currentFragment() is LocationListFragment }

        // Turned to landscape and back: the re-created screen shows the same rows each time
        val list = { controller.get().currentFragment()!!.requireView().findViewById<RecyclerView>(R.id.location_list_recycler) }
        val rows = { list().rowTexts().map { it.first() } }
        for (qualifiers in listOf("+land", "+port")) {
            // The configuration changes first, and recreate then builds the screen in it.
            RuntimeEnvironment.setQualifiers(qualifiers)
            controller.recreate()
            awaitUntil { controller.get().currentFragment() is LocationListFragment }
            assertEquals(listOf("Centre", "North"), rows())
        }

        // A second list screen opened over it and closed: the first keeps its rows
        val pickup = LocationModel("1", LocationModelType.PICKUP, 0, "Arbat")
        ResourceUtils.router().navigate(Screens.locationList("Pickup", arrayListOf(pickup), "REQUEST_PICKUP", false, false), false)
        // The fragment tag holds the request key, which tells the two list screens apart.
        awaitUntil { controller.get().currentFragment()?.tag?.contains("REQUEST_PICKUP") == true }
        assertEquals(listOf("Arbat"), rows())
        ResourceUtils.router().hide()
        awaitUntil { controller.get().currentFragment()?.tag?.contains("REQUEST_DISTRICT") == true }
        assertEquals(listOf("Centre", "North"), rows())

        // The choice still works: the district is kept and the menu comes back
        list().rowWith("North").performClick()
        awaitUntil { controller.get().currentFragment() is MenuFragment && LocationPrefs.district?.id == 12 }
    }

    /** The shown view with [text], after the frames due have been drawn (lists lay out their rows then). */
    private fun find(activity: MainActivity, text: String): View? {
        // Running the main looper for 50 ms draws due frames, so list rows exist before the
        // search.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        return find(activity.window.decorView, text)
    }

    private fun find(view: View, text: String): View? = when {
        // isShown leaves out text in hidden views or under hidden parents.
        view is TextView && view.text.toString() == text && view.isShown -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }

    /** The dialog on screen that shows [text]. */
    private fun dialogWith(text: String): View? = ShadowDialog.getShownDialogs()
        .filter { it.isShowing }
        .map { it.window!!.decorView }
        .lastOrNull { find(it, text) != null }

    /** The buttons of [view] on screen, in order (the texts of the app's dialog buttons come from ResourceUtils, empty under Robolectric). */
    private fun buttons(view: View?): List<View> = when {
        view is Button && view.isShown -> listOf(view)
        view is ViewGroup -> (0 until view.childCount).flatMap { buttons(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Clicks [view] as a finger would: on the nearest view that takes clicks. */
    private fun click(view: View) {
        var target: View? = view
        // The search climbs parents to the first view with a click listener; with none found, the
        // view itself is clicked.
        while (target != null && !target.hasOnClickListeners()) target = target.parent as? View
        (target ?: view).performClick()
    }
}
