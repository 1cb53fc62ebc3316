package app.order

import api.request.ClientCommand
import app.geo.AppExecutors
import app.prefs.UserPreferences
import app.session.FoodSoulController
import com.foodsoul.data.ws.response.ClientResponse
import network.RequestBuilder

/** Refreshes the signed-in client's figures (bonus balance, orders) from the shop API; ClientCommand stores them. */
class StatisticsLoader(
    private val foodSoulController: FoodSoulController,
    appExecutors: AppExecutors,
) {

    fun load() {
        if (!UserPreferences.isLoggedIn) return
        foodSoulController.execute(ClientCommand(), RequestBuilder<ClientResponse>(), false)
    }
}
