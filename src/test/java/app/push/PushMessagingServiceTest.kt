package app.push

import android.app.NotificationManager
import android.content.Intent
import android.view.View
import app.orders.OrderHistoryHost
import app.sales.SalesFragment
import chat.ChatHost
import com.foodsoul.data.dto.leftmenu.MenuTypeItem
import com.foodsoul.data.dto.push.PushType
import com.foodsoul.presentation.feature.main.activity.MainActivity
import com.google.firebase.messaging.RemoteMessage
import feedback.view.FeedbackFragment
import notifications.NotificationsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testing.ShopApiRule
import testing.awaitUntil
import testing.settle
import testing.startAtMenu
import testing.texts

/** Pushes as Firebase Cloud Messaging hands them to the app: the token, the notifications and their taps, the open screen. */
@RunWith(RobolectricTestRunner::class)
class PushMessagingServiceTest {

    @get:Rule
    val api = ShopApiRule()

    @Test
    fun eachNotificationOpensItsOwnSectionAndScreen() {
        val activity = startAtMenu()
        // The service is created but not run by the system, so the test calls onNewToken and
        // onMessageReceived itself, as Firebase Cloud Messaging would.
        val service = Robolectric.buildService(PushMessagingService::class.java).create().get()

        // A new token is sent to the shop and kept for the country change
        service.onNewToken("token-1")
        // The token goes to the shop asynchronously, so the request is awaited before its query is
        // read.
        awaitUntil { api.server.received("push/token").isNotEmpty() }
        assertEquals("token-1", api.server.received("push/token").last().query["push_token"])
        assertEquals("token-1", PushTokenProvider().token)

        // Two review pushes and an order push: three notifications, each tap opens its own section and review
        service.onMessageReceived(push("m1", "feedback", "A reply to your review", "fb-1"))
        service.onMessageReceived(push("m2", "feedback", "Another reply", "fb-2"))
        service.onMessageReceived(push("m3", "order_status", "Your order is on its way", "order-7"))
        service.onMessageReceived(push("m4", "notification", "News of the shop", null))
        service.onMessageReceived(push("m5", "chat", "The shop answered you", null))
        val notifications = shadowOf(activity.getSystemService(NotificationManager::class.java)).allNotifications
        // Five different message ids must give five notifications; none may replace another,
        // including the two review pushes of the same type.
        assertEquals(5, notifications.size)
        // Only pushes with an id put EXTRA_FEEDBACK_ID on the tap intent. partition keeps arrival
        // order, so taps holds the two reviews and the order in that order, and others holds the
        // notification and chat pushes.
        val (taps, others) = notifications.map { shadowOf(it.contentIntent).savedIntent }.partition { it.hasExtra("EXTRA_FEEDBACK_ID") }
        assertEquals(listOf("fb-1", "fb-2", "order-7"), taps.map { it.getStringExtra("EXTRA_FEEDBACK_ID") })

        // The second tap is opened first, so each activity must show the id of its own intent and
        // not that of the latest notification.
        val second = open(taps[1])
        assertTrue(second.currentFragment() is FeedbackFragment)
        assertEquals("fb-2", second.intent.getStringExtra("EXTRA_FEEDBACK_ID"))
        val first = open(taps[0])
        assertTrue(first.currentFragment() is FeedbackFragment)
        assertEquals("fb-1", first.intent.getStringExtra("EXTRA_FEEDBACK_ID"))
        assertTrue(open(taps[2]).currentFragment() is OrderHistoryHost)
        // A notification push opens the notifications list, a chat push the chat
        assertTrue(open(others.first { it.getSerializableExtra("PUSH_TYPE") == PushType.NOTIFICATION }).currentFragment() is NotificationsFragment)
        assertTrue(open(others.first { it.getSerializableExtra("PUSH_TYPE") == PushType.CHAT }).currentFragment() is ChatHost)
    }

    @Test
    fun pushesReachTheOpenScreen() {
        val activity = startAtMenu()
        val service = Robolectric.buildService(PushMessagingService::class.java).create().get()

        // A new order status builds the order history on screen anew
        activity.setCurrentItem(MenuTypeItem.ORDER_HISTORY)
        awaitUntil { activity.currentFragment() is OrderHistoryHost && activity.currentFragment()?.view != null }
        val history = activity.currentFragment()!!.requireView()
        service.onMessageReceived(push("m1", "order_status", "Your order is confirmed", "order-1"))
        // The view is compared by identity: only a new view instance proves the history was built
        // anew rather than refreshed in place.
        awaitUntil { activity.currentFragment()?.view.let { it != null && it !== history } }

        // A new special offer: the sales on screen are fetched again
        activity.setCurrentItem(MenuTypeItem.SALE)
        awaitUntil { activity.currentFragment() is SalesFragment && activity.currentFragment()?.view != null }
        // Settling first lets the sales screen's own first fetch be counted before the push, so it
        // is not taken for the fetch the push causes.
        settle()
        val fetched = api.server.received("branch").size
        service.onMessageReceived(push("m2", "special_offer", "Two pizzas for one", null))
        awaitUntil { api.server.received("branch").size > fetched }

        // Bonuses about to expire are told in a dialog over the screen
        service.onMessageReceived(push("m3", "bonuses", "Your 120 bonuses expire tomorrow", null))
        // All shown dialogs are searched by text, because the latest dialog need not be this one.
        awaitUntil { ShadowDialog.getShownDialogs().any { it.isShowing && "Your 120 bonuses expire tomorrow" in it.window!!.decorView.texts() } }
    }

    /**
     * A data-only message. listOfNotNull drops the id pair when id is null, so the "id" key is
     * then absent rather than empty.
     */
    private fun push(messageId: String, type: String, message: String, id: String?): RemoteMessage =
        RemoteMessage.Builder("shop@fcm.googleapis.com")
            .setMessageId(messageId)
            .setData(listOfNotNull("type" to type, "title" to "Shop", "message" to message, id?.let { "id" to it }).toMap())
            .build()

    /** The tap on a notification: the main activity started with its intent, on the section it names. */
    private fun open(intent: Intent): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // The section is chosen after setup, so the fragment's view becoming visible marks the end
        // of the tap.
        awaitUntil { activity.currentFragment()?.view?.visibility == View.VISIBLE }
        return activity
    }
}
