package order.process

import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import app.orders.OrderHistoryHost
import com.foodsoul.data.dto.textdata.TextDataModelName
import com.foodsoul.domain.App
import com.foodsoul.presentation.base.view.titlelist.TitleListView
import com.foodsoul.presentation.base.view.wheelPicker.WheelPicker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import ru.foodsoul.c7802.R
import testing.ShopApiRule
import testing.awaitUntil
import testing.checkoutPepperoni
import testing.input
import testing.settle
import testing.startAtMenu
import testing.texts
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Checkout: an empty phone is refused, then a pizza is ordered for delivery to a typed address at a
 * pre-order time of tomorrow, paid in cash; the server keeps the order and the app shows its message.
 */
@RunWith(RobolectricTestRunner::class)
class ProcessOrderFragmentTest {

    @get:Rule
    val api = ShopApiRule()

    @Test
    fun placesAPreOrderForDeliveryPaidInCash() {
        val activity = startAtMenu()
        // The notice of the sum missing for free delivery is passed on the way to checkout
        val form = activity.checkoutPepperoni()
        val client = form.findViewById<TitleListView>(R.id.personal_info_client)
        val address = form.findViewById<TitleListView>(R.id.personal_info_address)
        val order = form.findViewById<TitleListView>(R.id.personal_info_order)

        // No phone: the app refuses with its message and sends nothing
        input(client, TextDataModelName.CLIENT_NAME).getEditView().setText("Anna")
        // The other fields are filled, so the phone is the one value left out.
        input(client, TextDataModelName.CLIENT_PHONE).getEditView().setText("")
        input(address, TextDataModelName.STREET).getEditView().setText("Tverskaya")
        input(address, TextDataModelName.HOME).getEditView().setText("7")
        form.findViewById<View>(R.id.personal_info_send).performClick()
        settle()
        // This fails both when no dialog was made and when the dialog is already closed.
        assertTrue(ShadowDialog.getLatestDialog()?.isShowing == true)
        assertTrue(api.server.received("order").isEmpty())
        ShadowDialog.getLatestDialog().dismiss()

        // Tomorrow, the fifth time of the day the branch offers
        input(client, TextDataModelName.CLIENT_PHONE).getEditView().setText("9161234567")
        // The value of a click field is the third view of its input
        (input(order, TextDataModelName.PRE_ORDER_DELIVER_TO) as ViewGroup).getChildAt(2).performClick()
        settle()
        // The picker is a dialog fragment tagged BottomDialog; its views are in the dialog's
        // window, not in the activity's.
        val picker = (activity.supportFragmentManager.findFragmentByTag("BottomDialog") as DialogFragment)
            .requireDialog().window!!.decorView
        // Position 1 of the day wheel is tomorrow, as the date checks below require; position 4 of
        // the time wheel is the fifth slot.
        picker.findViewById<WheelPicker>(R.id.pre_order_day_picker).setCurrentItemPosition(1, false)
        picker.findViewById<WheelPicker>(R.id.pre_order_time_picker).setCurrentItemPosition(4, false)
        picker.findViewById<View>(R.id.pre_order_done).performClick()
        settle()
        val shownTime = input(order, TextDataModelName.PRE_ORDER_DELIVER_TO).getTextValue()
        // This is computed in the JVM time zone that ShopApiRule set to about noon, so adding one
        // day cannot cross a midnight while the test runs.
        val tomorrow = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 1) }
        // The shown value is the day and month, a space, then the time; the time part is compared
        // with what the server gets.
        assertTrue(shownTime, shownTime.startsWith(SimpleDateFormat("dd.MM", Locale.getDefault()).format(tomorrow.time)))

        // Cash, the first payment type, is chosen: the order goes to the server
        form.findViewById<View>(R.id.personal_info_send).performClick()
        awaitUntil { api.server.orders.isNotEmpty() && activity.currentFragment() is OrderHistoryHost }
        val sent = api.server.orders.single()
        // The ten typed digits are sent with +7 in front: "9161234567" becomes "+79161234567".
        assertEquals("+79161234567", sent.get("client_phone").asString)
        assertEquals("Anna", sent.get("client_name").asString)
        assertEquals("courier", sent.get("delivery_method").asString)
        // Street and house are joined with ", ".
        assertEquals("Tverskaya, 7", sent.get("address").asString)
        assertEquals("Cash", sent.getAsJsonObject("payment").get("name").asString)
        val preOrderTime = sent.get("pre_order_time").asString
        // The server gets the date as yyyy-MM-dd, then a space and the time; Locale.US keeps that
        // pattern's digits the same whatever the default locale is.
        assertEquals(SimpleDateFormat("yyyy-MM-dd", Locale.US).format(tomorrow.time), preOrderTime.substringBefore(' '))
        assertEquals(shownTime.substringAfter(' '), preOrderTime.substringAfter(' '))
        // The size is part of each item name that is sent.
        assertEquals(listOf("Pepperoni 30 cm"), sent.getAsJsonObject("cart").getAsJsonArray("items").map {
            it.asJsonObject.get("name").asString
        })
        // The app shows the server's confirmation and the basket is empty
        val number = sent.get("number").asString
        // The number is the one the server stored with the order, so the message must carry the
        // server's number.
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains("Order $number is accepted. We will call you if anything is unclear."))
        assertTrue(App.instance.appComponent.basket.isEmpty)
    }

    private fun texts(dialog: Dialog): List<String> = dialog.window!!.decorView.texts()
}
