/*
 * Tests OrderStatusHelper, which maps an order to its status text and colour and decides whether
 * the order is in progress and whether its countdown row shows. order() builds an Order whose
 * countdown started a given number of seconds ago, as a string of Unix seconds. The expected texts
 * are English literals, which this setup lets through from the string resources. Colours are
 * compared as the resolved colour values.
 */
package app.order

import app.network.ApiFactory
import app.prefs.SettingsPreferences
import com.foodsoul.data.dto.history.Order
import com.foodsoul.data.dto.payment.Payment
import com.foodsoul.data.dto.payment.PaymentType
import com.foodsoul.data.dto.settings.RegionalSettings
import com.foodsoul.domain.App
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowBuild
import ru.foodsoul.c7802.R
import testing.ShopApiRule

/** What the order history shows for an order's status: its text and colour, the current order, the countdown row. */
@RunWith(RobolectricTestRunner::class)
class OrderStatusHelperTest {

    // the translations are fetched from here
    @get:Rule
    val api = ShopApiRule()

    @Before
    fun showTexts() {
        // getStringRes answers "" under Robolectric's device name; another name lets the status texts through
        ShadowBuild.setDevice("test")
    }

    /**
     * The payment defaults to offline and unpaid.
     */
    private fun order(status: String?, payment: PaymentType = PaymentType.OFFLINE, paid: Boolean = false,
                      minutesToDone: String? = null, startedSecondsAgo: Long = 0) = Order(
        status = status,
        payment = Payment(type = payment, isPaid = paid),
        minutesToDone = minutesToDone,
        timestampCountdown = (System.currentTimeMillis() / 1000 - startedSecondsAgo).toString(),
    )

    /**
     * The resource is resolved to its colour value so that it compares with what getStatusColor
     * returns.
     */
    private fun color(res: Int) = App.instance.getColor(res)

    @Test
    fun anOnlineOrderWaitingForItsPaymentShowsNotPaid() {
        // An online order that is not processed and not paid reads "Not paid".
        assertEquals("Not paid", OrderStatusHelper.getStatusText(order("not_processed", PaymentType.ONLINE)))
        // The same order once paid falls back to the plain status text.
        assertEquals("Not processed", OrderStatusHelper.getStatusText(order("not_processed", PaymentType.ONLINE, paid = true)))
        // An offline unpaid order is never shown as not paid.
        assertEquals("Not processed", OrderStatusHelper.getStatusText(order("not_processed")))
    }

    @Test
    fun eachStageHasItsTextAndAnUnknownOneReadsNotProcessed() {
        assertEquals("On the way", OrderStatusHelper.getStatusText(order("in_transit")))
        assertEquals("Waiting for the kitchen", OrderStatusHelper.getStatusText(order("wait_to_kitchen")))
        // An unknown status string reads "Not processed".
        assertEquals("Not processed", OrderStatusHelper.getStatusText(order("teleported")))
        // A null status gives an empty text instead.
        assertEquals("", OrderStatusHelper.getStatusText(order(null)))
    }

    @Test
    fun newOrdersAreGreyCancelledOnesRedTheRestGreen() {
        val context = App.instance
        // A null status is grey, like not_processed.
        assertEquals(color(R.color.grey), OrderStatusHelper.getStatusColor(context, order(null)))
        assertEquals(color(R.color.grey), OrderStatusHelper.getStatusColor(context, order("not_processed")))
        assertEquals(color(R.color.pinkish_red), OrderStatusHelper.getStatusColor(context, order("canceled")))
        assertEquals(color(R.color.pea_green), OrderStatusHelper.getStatusColor(context, order("done")))
    }

    @Test
    fun theCurrentOrderIsOneTheRestaurantTookAndHasNotFinished() {
        // Confirmed and in_transit count as current; not_processed has not been taken yet, and
        // canceled and done have ended.
        assertTrue(OrderStatusHelper.isInProgress(order("confirmed")))
        assertTrue(OrderStatusHelper.isInProgress(order("in_transit")))
        assertFalse(OrderStatusHelper.isInProgress(order("not_processed")))
        assertFalse(OrderStatusHelper.isInProgress(order("canceled")))
        assertFalse(OrderStatusHelper.isInProgress(order("done")))
    }

    @Test
    fun theCountdownRowIsShownWhileTimeRemainsOnAnUnfinishedOrder() {
        // 30 minutes to done, started 60 seconds ago: 29 minutes remain, so the row shows.
        assertTrue(OrderStatusHelper.isCountingDown(order("in_kitchen", minutesToDone = "30", startedSecondsAgo = 60)))
        // Started 31 minutes ago against 30 minutes to done: the time has run out, so the row is
        // hidden.
        assertFalse(OrderStatusHelper.isCountingDown(order("in_kitchen", minutesToDone = "30", startedSecondsAgo = 31 * 60)))
        // A finished order hides the row even though it has minutes left.
        assertFalse(OrderStatusHelper.isCountingDown(order("done", minutesToDone = "30")))
        // With no minutesToDone there is nothing to count down.
        assertFalse(OrderStatusHelper.isCountingDown(order("in_kitchen")))
        // the chain may switch the countdown off
        SettingsPreferences.regionalSettings = ApiFactory.createGson()
            .fromJson("""{"info": {"options": {"order_countdown": false}}}""", RegionalSettings::class.java)
        // Replacing the regional settings with order_countdown false hides the row even while time
        // remains.
        assertFalse(OrderStatusHelper.isCountingDown(order("in_kitchen", minutesToDone = "30")))
    }
}
