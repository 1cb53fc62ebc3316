package testing

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.menu.MenuFragment
import api.request.AuthCommand
import api.request.LocationsCommand
import app.network.ApiFactory
import basket.BasketFragment
import cache.BranchCache
import com.foodsoul.presentation.feature.main.activity.MainActivity
import order.process.ProcessOrderFragment
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import ru.foodsoul.c7802.R
import app.prefs.LocationPrefs
import com.foodsoul.data.dto.locations.Country
import com.foodsoul.data.ws.response.AuthResponse
import com.foodsoul.data.ws.response.LocationsResponse
import com.foodsoul.data.dto.textdata.TextDataModelName
import com.foodsoul.domain.App
import com.foodsoul.presentation.base.view.inputView.TextInputView
import com.foodsoul.presentation.base.view.titlelist.TitleListView
import json.JsonParams
import network.RequestBuilderImpl
import org.robolectric.Shadows.shadowOf
import shopapi.Seed
import shopapi.ShopApiServer
import java.time.Duration

/* Steps the tests share: a chosen location, waiting with the clock running, finding rows, going to checkout. */

/** Runs the main looper with its clock moving on (delayed posts, frames, animations). */
fun settle(millis: Long = 400) {
    // The looper clock moves forward by millis, and every task that falls due in that time runs.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
}

/** Like [idleUntil], with the looper's clock moving on between checks. */
fun awaitUntil(done: () -> Boolean) = idleUntil {
    // Each check moves the looper clock 50 ms, so the real-time timeout can cover many looper
    // seconds.
    settle(50)
    done()
}

/** The client chose [city] and its district [district] before, as the location screen stores them. */
fun chooseDistrict(city: String = "Moscow", district: String = "Centre") {
    var countries: List<Country>? = null
    val request = RequestBuilderImpl<LocationsResponse>()
    request.onSuccess { countries = it.countries }
    App.instance.appComponent.foodSoulController.execute(LocationsCommand(), request, false)
    // Only success sets countries; a failed request waits until idleUntil times out.
    idleUntil { countries != null }
    // This throws if no country lists the city or the city lacks the district.
    val country = countries!!.first { it.cityList.orEmpty().any { item -> item.name == city } }
    val chosenCity = country.cityList!!.first { it.name == city }
    LocationPrefs.setCountries(countries)
    LocationPrefs.setCountry(country)
    LocationPrefs.setCurrentCity(chosenCity)
    LocationPrefs.setPickupAddress(null)
    LocationPrefs.setDistrict(chosenCity.districts!!.first { it.name == district })
}

/** The app started in the chosen district, its menu loaded. */
fun startAtMenu(): MainActivity {
    chooseDistrict()
    // The location is stored before the activity is built, so the activity starts with it.
    return Robolectric.buildActivity(MainActivity::class.java).setup().get().also { openMenu(it) }
}

/** Waits for the menu screen with the branch's rows. */
fun openMenu(activity: MainActivity) {
    awaitUntil {
        // A list that is missing or has no adapter counts as zero rows.
        activity.currentFragment() is MenuFragment && BranchCache.branch != null &&
            (activity.findViewById<RecyclerView>(R.id.menu_list)?.adapter?.itemCount ?: 0) > 0
    }
}

/** The seed's first city and its first district were chosen before, in this build's home zone (its string resource reads empty under Robolectric). */
fun chooseFirstCity(server: ShopApiServer) {
    val countries = ApiFactory.createGson()
        .fromJson(Seed.load(server.baseUrl).locations, Array<Country>::class.java).toList()
    val city = countries.first().cityList!!.first()
    LocationPrefs.setCountries(countries)
    LocationPrefs.setCountry(countries.first())
    LocationPrefs.setCurrentCity(city)
    LocationPrefs.setDistrict(city.districts!!.first())
    // This throws if the first country has no zone.
    LocationPrefs.setZone(countries.first().zone!!)
}

/** The client with [phone] signs in (a new one signs up with [name]) with the code the server sent, through the app's request controller. */
fun signIn(server: ShopApiServer, phone: String = "+79161234567", name: String = "Anna") {
    fun send(params: JsonParams) {
        var done = false
        val callback = RequestBuilderImpl<AuthResponse>()
        callback.onSuccess { done = true }
        App.instance.appComponent.foodSoulController.execute(AuthCommand(params), callback, false)
        // Only success sets done; a failed sign-in waits until the timeout.
        idleUntil { done }
    }
    send(JsonParams().apply {
        put("phone", phone)
        put("name", name)
    })
    // The code comes from the first request; if the server sent none to this phone, the !! throws.
    send(JsonParams().apply {
        put("phone", phone)
        put("code", server.lastCode(phone)!!)
        put("name", name)
    })
}

/** From the menu: a Pepperoni into the basket and on to checkout, past the notice of the sum missing for free delivery; the checkout form. */
fun MainActivity.checkoutPepperoni(): View {
    val menu = findViewById<RecyclerView>(R.id.menu_list)
    menu.rowWith("Pizza").performClick()
    settle()
    menu.rowWith("Pepperoni").findViewById<View>(R.id.food_add).performClick()
    settle()
    findViewById<View>(R.id.menu_cart).performClick()
    awaitUntil { currentFragment() is BasketFragment }
    settle()
    findViewById<View>(R.id.basket_go_to_personal_info).performClick()
    settle()
    // The second button of the free-delivery notice goes on to checkout.
    clickDialogButton(1)
    // The wait includes the view because requireView below throws without one.
    awaitUntil { currentFragment() is ProcessOrderFragment && currentFragment()?.view != null }
    settle()
    return currentFragment()!!.requireView()
}

/** Clicks the [index]-th button of the app's dialog on top. */
fun clickDialogButton(index: Int) {
    // An index past the last button throws.
    ShadowDialog.getLatestDialog().findViewById<ViewGroup>(R.id.custom_dialog_button_container).getChildAt(index).performClick()
    settle()
}

/** The input of the form's row [name]. */
fun input(form: TitleListView, name: TextDataModelName): TextInputView =
    form.getViews().entries.first { it.key.modelName == name }.value.inputView

/** The texts shown in this view and its visible descendants. */
fun View.texts(): List<String> = when {
    // INVISIBLE and GONE both hide the whole subtree.
    visibility != View.VISIBLE -> emptyList()
    this is TextView -> listOfNotNull(text?.toString()?.takeIf { it.isNotBlank() })
    this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
    else -> emptyList()
}

/** The row of the list that shows [text], scrolling the list to it. */
fun RecyclerView.rowWith(text: String): View {
    val count = adapter?.itemCount ?: 0
    for (position in 0 until count) {
        // Only rows that are bound have a view holder, so the list is scrolled to each position
        // first; a position still unbound is skipped.
        scrollToPosition(position)
        settle(50)
        val row = findViewHolderForAdapterPosition(position)?.itemView ?: continue
        if (text in row.texts()) return row
    }
    // The message lists only the texts of the rows bound at this moment.
    error("No row shows \"$text\" in ${texts()}")
}

/** The texts of every row of the list, in order. */
fun RecyclerView.rowTexts(): List<List<String>> = (0 until (adapter?.itemCount ?: 0)).map { position ->
    scrollToPosition(position)
    settle(50)
    // A row that is still unbound gives an empty list.
    findViewHolderForAdapterPosition(position)?.itemView?.texts().orEmpty()
}
