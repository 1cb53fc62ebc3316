package app.address

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import app.menu.MenuFragment
import app.navigation.Screens
import app.network.ApiFactory
import app.prefs.LocationPrefs
import app.prefs.UserPreferences
import com.foodsoul.data.dto.locations.Country
import com.foodsoul.domain.App
import com.foodsoul.presentation.feature.main.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import ru.foodsoul.c7802.R
import searchlocation.SearchLocationFragment
import shopapi.Seed
import testing.ShopApiRule
import testing.idleUntil
import testing.signIn
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AddressesListHostTest {

    @get:Rule
    val api = ShopApiRule()

    @Test
    fun addsAnAddressFoundBySearchAndDeliversToIt() {
        chooseMoscow()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Waits for the first branch request, which carries the district chosen before start:
        // North, id 12 in the seed.
        idleUntil { activity.currentFragment() is MenuFragment && api.server.received("branch").isNotEmpty() }
        assertEquals("12", api.server.received("branch").last().header("District"))
        signIn(api.server)

        // The menu's "delivery addresses" choice opens the saved addresses: none yet
        App.instance.router.navigateTo(Screens.addressesList(), false)
        // Waits until this screen is up and its empty list is drawn, so the "Add" text below is
        // found among shown views.
        idleUntil { activity.currentFragment() is AddressesListHost && find(activity, "You have no saved addresses yet") != null }
        addAddress(activity, "Tverskaya 3", "Tverskaya street, 3", apartment = "12")

        // Saved on the server and listed
        idleUntil { activity.currentFragment() is AddressesListHost && find(activity, "Tverskaya street, 3, 12") != null }
        val saved = api.server.received("address").last().json
        assertEquals("Tverskaya street", saved.get("street").asString)
        assertEquals("12", saved.get("apartment").asString)

        // Its edit button opens it for a change: saved under the same id on the server, the list shows the change
        (find(activity, "Tverskaya street, 3, 12")!!.parent.parent as View).findViewById<View>(R.id.item_address_edit).performClick()
        idleUntil { activity.currentFragment() is AddressFragment && activity.currentFragment()?.view != null }
        activity.currentFragment()!!.requireView().findViewWithTag<EditText>("apartment").setText("14")
        activity.currentFragment()!!.requireView().findViewById<View>(R.id.address_save).performClick()
        idleUntil { activity.currentFragment() is AddressesListHost && find(activity, "Tverskaya street, 3, 14") != null }
        // The change was an edit, not a new address: the request carries an id, and the old text
        // no longer shows.
        assertTrue(api.server.received("address").last().json.has("id") && find(activity, "Tverskaya street, 3, 12") == null)

        // An address in another city lies outside every district of this one: picking it is refused
        addAddress(activity, "Abay 1", "Abay avenue, 1", apartment = "")
        idleUntil { activity.currentFragment() is AddressesListHost && find(activity, "Abay avenue, 1") != null }
        click(find(activity, "Abay avenue, 1")!!)
        val refusal = activity.getString(R.string.address_out_of_delivery_zone)
        // The refusal comes as a dialog, so it is looked for in the dialog's own window, not in
        // the activity's views.
        idleUntil { ShadowDialog.getShownDialogs().any { it.isShowing && find(it.window!!.decorView, refusal) != null } }
        // A refused address never reaches the server as the delivery choice.
        assertTrue(api.server.received("address/select").isEmpty())
        // Closed so a later dialog check cannot match this one.
        ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { it.dismiss() }

        // Picked for delivery: its point lies in the Centre district (not North, chosen before), whose branch data loads
        click(find(activity, "Tverskaya street, 3, 14")!!)
        idleUntil { activity.currentFragment() is MenuFragment && api.server.received("address/select").isNotEmpty() }
        // The branch reloads after the pick; this waits for the request made with the Centre
        // district's id.
        idleUntil { api.server.received("branch").last().header("District") == "11" }
        assertEquals(11, LocationPrefs.district?.id)
        assertEquals("14", UserPreferences.getAddress()?.apartment)
        assertTrue(api.server.received("address/select").last().query["address_id"]!!.isNotEmpty())
    }

    /** From the address list: "Add", search [query], pick [result], fill the flat and save. */
    private fun addAddress(activity: MainActivity, query: String, result: String, apartment: String) {
        click(find(activity, activity.getString(R.string.addresses_add))!!)
        idleUntil { activity.currentFragment() is SearchLocationFragment && activity.currentFragment()?.view != null }
        val queryView = activity.currentFragment()!!.requireView().findViewById<EditText>(R.id.search_location_query)
        queryView.setText(query)
        // Sends the search as the keyboard's search key does; typing alone only fills the field.
        queryView.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idleUntil { find(activity, result) != null }
        click(find(activity, result)!!)

        // The found address fills the form
        idleUntil { activity.currentFragment() is AddressFragment && activity.currentFragment()?.view != null }
        val form = activity.currentFragment()!!.requireView()
        // The picked result must read as street and house joined by ", ", e.g. "Tverskaya street"
        // and "3" give "Tverskaya street, 3".
        assertEquals(result, listOf("street", "home").joinToString(", ") { form.findViewWithTag<EditText>(it).text.toString() })
        form.findViewWithTag<EditText>("apartment").setText(apartment)
        form.findViewById<View>(R.id.address_save).performClick()
    }

    /** Moscow and its North district were chosen before. */
    private fun chooseMoscow() {
        // Prefs are built from the same seed the fake server serves, so city and district ids
        // match those it knows.
        val countries = ApiFactory.createGson()
            .fromJson(Seed.load(api.server.baseUrl).locations, Array<Country>::class.java).toList()
        val city = countries.first().cityList!!.first { it.name == "Moscow" }
        LocationPrefs.setCountries(countries)
        LocationPrefs.setCountry(countries.first())
        LocationPrefs.setCurrentCity(city)
        LocationPrefs.setDistrict(city.districts!!.first { it.name == "North" })
    }

    /** The shown view with [text], after the frames due have been drawn (lists lay out their rows then). */
    private fun find(activity: MainActivity, text: String): View? {
        // Each lookup runs main-looper work due within 50 ms, so repeated lookups under idleUntil
        // move time forward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        return find(activity.window.decorView, text)
    }

    private fun find(view: View, text: String): View? = when {
        // isShown leaves out texts in hidden parents, such as a screen kept behind the current
        // one.
        view is TextView && view.text.toString() == text && view.isShown -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }

    /** Clicks [view] as a finger would: on the nearest view that takes clicks. */
    private fun click(view: View) {
        var target: View? = view
        // A row's text view usually has no click listener; the row or one of its parents holds it.
        while (target != null && !target.hasOnClickListeners()) target = target.parent as? View
        (target ?: view).performClick()
    }
}
