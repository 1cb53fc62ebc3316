/*
 * Tests the review flow from sign-in to the listed review. A client signs in and places orders
 * straight through the app's command controller, without the checkout screens. The client then
 * writes a review either from the side menu's reviews section or from an order's details. Both
 * paths go through FeedBackAdapter, whose send form is one of the list's items, so each test waits
 * until that form's order field is visible before typing. Sent reviews are checked against the
 * fake server's recorded POSTs to "feedbacks", and the list is checked for the new review by its
 * message.
 */
package feedback.view

import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import api.request.SendOrderCommand
import app.feedback.FeedBackAdapter
import app.history.OrderRepository
import app.orders.OrderDetailsFragment
import app.orders.OrderHistoryHost
import app.prefs.UserPreferences
import com.foodsoul.data.dto.leftmenu.MenuTypeItem
import com.foodsoul.data.ws.response.SendOrderResponse
import com.foodsoul.domain.App
import com.foodsoul.presentation.feature.main.activity.MainActivity
import json.JsonParams
import network.RequestBuilderImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import ru.foodsoul.c7802.R
import testing.ShopApiRule
import testing.awaitUntil
import testing.chooseFirstCity
import testing.idleUntil
import testing.rowWith
import testing.signIn

@RunWith(RobolectricTestRunner::class)
class FeedbackFragmentTest {

    @get:Rule
    val api = ShopApiRule()

    @Test
    fun sendsAReviewOfAnOrderAndSeesItListed() {
        chooseFirstCity(api.server)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idleUntil { activity.currentFragment()?.view != null }
        signInAndOrder()

        // The reviews section of the side menu: the send form on top of the published reviews
        activity.setCurrentItem(MenuTypeItem.REVIEWS, true)
        // The reviews screen opens asynchronously, so the test waits until a FeedbackFragment is
        // current and has a view.
        idleUntil { (activity.currentFragment() as? FeedbackFragment)?.view != null }
        val screen = activity.currentFragment()!!.requireView()
        val list = screen.findViewById<RecyclerView>(R.id.feedback_list)
        val adapter = list.adapter as FeedBackAdapter
        // Three items and a visible order field mean the published reviews and the send form are
        // both in place, with the order loaded.
        idleUntil { adapter.items.size == 3 && adapter.getSendItemView()?.findViewById<View>(R.id.send_feedback_order)?.visibility == View.VISIBLE }
        // The form is found again through the adapter, so the views below belong to the form
        // currently shown.
        val form = adapter.getSendItemView()!!

        // An empty review is refused by the app
        form.findViewById<Button>(R.id.send_feedback_button).performClick()
        // An empty review is refused on the device: a dialog shows, and the next line checks that
        // no POST reached the server.
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertTrue(api.server.received("feedbacks").none { it.method == "POST" })
        ShadowDialog.getLatestDialog().dismiss()

        form.findViewById<EditText>(R.id.send_feedback_text).setText("The pizza was hot and tasty")
        // The negative choice must come through as status "negative" in the sent JSON.
        form.findViewById<View>(R.id.send_feedback_negative).performClick()
        form.findViewById<Button>(R.id.send_feedback_button).performClick()
        // The new review appears in the list only after the send has succeeded and the list has
        // reloaded.
        idleUntil { adapter.items.any { it.message == "The pizza was hot and tasty" } }

        val sent = api.server.received("feedbacks").single { it.method == "POST" }.json
        assertEquals("negative", sent.get("status").asString)
        // The only order placed is the one the review is sent for.
        assertEquals(api.server.orders.first().get("id").asString, sent.get("order_id").asString)
        val review = adapter.items.first { it.message == "The pizza was hot and tasty" }
        // The name shown with the review is the one given at sign-in.
        assertEquals("Anna", review.clientName)
    }

    @Test
    fun reviewStartedFromAnOrdersDetailsIsSentForThatOrder() {
        chooseFirstCity(api.server)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idleUntil { activity.currentFragment()?.view != null }
        signInAndOrder(orders = 2)
        // The older of the two orders (the server lists the newest first) is done, and its details ask for a review
        val olderId = api.server.orders.last().get("id").asString
        // Only a done order's details offer the review button pressed below.
        api.server.setOrderStatus(olderId, "done")
        activity.setCurrentItem(MenuTypeItem.ORDER_HISTORY, true)
        // Waits for both orders in the repository so that the older one's row is in the list.
        awaitUntil { activity.currentFragment() is OrderHistoryHost && OrderRepository.orders.size == 2 }
        // Order rows are found by "№" followed by the order id.
        activity.findViewById<RecyclerView>(R.id.order_history_list).rowWith("№$olderId").performClick()
        awaitUntil { activity.currentFragment() is OrderDetailsFragment && activity.currentFragment()?.view != null }
        activity.findViewById<View>(R.id.history_details_feedback).performClick()

        idleUntil { (activity.currentFragment() as? FeedbackFragment)?.view != null }
        val adapter = activity.findViewById<RecyclerView>(R.id.feedback_list).adapter as FeedBackAdapter
        idleUntil { adapter.getSendItemView()?.findViewById<View>(R.id.send_feedback_order)?.visibility == View.VISIBLE }
        val form = adapter.getSendItemView()!!
        form.findViewById<EditText>(R.id.send_feedback_text).setText("Quick and warm")
        form.findViewById<Button>(R.id.send_feedback_button).performClick()
        idleUntil { api.server.received("feedbacks").any { it.method == "POST" } }

        // The order_id is the older one even though a newer order exists, so the form took its
        // order from the details it was opened from.
        assertEquals(olderId, api.server.received("feedbacks").single { it.method == "POST" }.json.get("order_id").asString)
    }

    /** A client signs in with the code the server sent and orders a pizza [orders] times: the orders can then be reviewed. */
    private fun signInAndOrder(orders: Int = 1) {
        // The same phone is used for sign-in and as the order's client_phone, which ties each
        // order to the signed-in client.
        val phone = "+79161234567"
        signIn(api.server, phone, name = "Anna")
        assertTrue(UserPreferences.isLoggedIn)
        // The order is built once and sent as many times as the test asks.
        val order = JsonParams().apply {
            put("client_phone", phone)
            put("street", "Lenina")
            put("home", "1")
            put("district_id", 11)
            put("cart", listOf(mapOf("id" to 11, "count" to 1)))
        }
        repeat(orders) {
            val placed = RequestBuilderImpl<SendOrderResponse>()
            var done = false
            // The success callback sets done, and the wait below blocks until it does, so the
            // orders are placed one after another.
            placed.onSuccess { done = true }
            App.instance.appComponent.foodSoulController.execute(SendOrderCommand(order), placed, false)
            // idleUntil waits for the callback before the next repeat sends another order.
            idleUntil { done }
        }
    }
}
