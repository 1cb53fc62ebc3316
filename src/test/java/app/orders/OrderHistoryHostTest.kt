package app.orders

import android.appwidget.AppWidgetManager
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.auth.login.AuthCodeHost
import app.auth.login.LoginFragment
import app.history.OrderRepository
import app.menu.MenuFragment
import app.prefs.UserPreferences
import app.userprofile.UserProfileFragment
import app.widget.AppWidgetUpdater
import basket.BasketFragment
import com.foodsoul.data.dto.leftmenu.MenuTypeItem
import com.foodsoul.data.dto.textdata.TextDataModelName
import com.foodsoul.domain.App
import com.foodsoul.presentation.base.view.titlelist.TitleListView
import com.foodsoul.presentation.feature.main.activity.MainActivity
import com.foodsoul.presentation.feature.webpayment.view.FoodSoulWebView
import com.foodsoul.presentation.feature.widget.TimeOrderAppWidget
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import ru.foodsoul.c7802.R
import testing.ShopApiRule
import testing.awaitUntil
import testing.checkoutPepperoni
import testing.clickDialogButton
import testing.input
import testing.rowWith
import testing.settle
import testing.startAtMenu
import testing.texts
import webpayment.WebPaymentFragment

/**
 * Order history of a signed-in client: a cash order and an unpaid card order are listed newest first with
 * their states, the card order is paid again on the server's payment page, the cash order is cancelled and
 * the card order repeated into the basket. A guest's card order is paid on the payment page too.
 */
@RunWith(RobolectricTestRunner::class)
class OrderHistoryHostTest {

    @get:Rule
    val api = ShopApiRule()

    private lateinit var activity: MainActivity

    @Test
    fun listsPaysCancelsAndRepeatsOrders() {
        activity = startAtMenu()
        logIn()

        // A cash order, then a card order left unpaid on the payment page
        order(payment = 0)
        // The cash order ends in the history. A dialog may be showing, and it is dismissed if
        // there is one.
        awaitUntil { api.server.orders.size == 1 && activity.currentFragment() is OrderHistoryHost }
        ShadowDialog.getLatestDialog()?.dismiss()
        order(payment = 2)
        // The web view is looked up inside the fragment's view, so the test waits until that view
        // exists.
        awaitUntil { activity.currentFragment() is WebPaymentFragment && activity.currentFragment()?.view != null }
        // The server lists orders newest first. Reversed, they read cash order, then card order.
        val (cashId, cardId) = api.server.orders.map { it.get("id").asString }.reversed()
        assertTrue(webView().url().startsWith(api.server.baseUrl))
        // The toolbar's first child leaves the payment page without paying, so the card order
        // stays unpaid.
        activity.findViewById<ViewGroup>(R.id.webPaymentToolbar).getChildAt(0).performClick()
        // Both orders must be listed before rows are looked up.
        awaitUntil { activity.currentFragment() is OrderHistoryHost && list().adapter?.itemCount == 2 }

        // Newest first; the card order waits for its payment, the cash one for the restaurant
        val history = history()
        assertEquals(listOf(cardId, cashId), history.items.map { it.id })
        assertEquals(listOf("not_processed", "not_processed"), history.items.map { it.status })
        assertTrue("№$cardId" in list().rowWith("№$cardId").texts())
        // Only the unpaid card order shows a pay button.
        assertEquals(View.VISIBLE, list().rowWith("№$cardId").findViewById<View>(R.id.history_order_pay).visibility)
        assertEquals(View.GONE, list().rowWith("№$cashId").findViewById<View>(R.id.history_order_pay).visibility)

        // Paid again: the payment page's "Pay" marks it paid and returns to the success address
        list().rowWith("№$cardId").findViewById<View>(R.id.history_order_pay).performClick()
        awaitUntil { activity.currentFragment() is WebPaymentFragment && activity.currentFragment()?.view != null }
        payOnThePage()
        // The server is checked first, then the history reloaded with the payment.
        awaitUntil { api.server.orders.first().getAsJsonObject("payment").get("paid").asBoolean }
        awaitUntil { activity.currentFragment() is OrderHistoryHost && history().items.firstOrNull()?.payment?.isPaid == true }
        ShadowDialog.getLatestDialog()?.dismiss()
        assertEquals(View.GONE, list().rowWith("№$cardId").findViewById<View>(R.id.history_order_pay).visibility)

        // The cash order is cancelled from its details
        list().rowWith("№$cashId").performClick()
        // The details load after the fragment is shown. Waiting for the order number ensures the
        // cancel button acts on the cash order.
        awaitUntil { activity.currentFragment() is OrderDetailsFragment && shownOrderNumber() == "№$cashId" }
        settle()
        activity.findViewById<View>(R.id.history_details_cancel).performClick()
        // The cash order is the oldest, so it is last on the server.
        awaitUntil { api.server.orders.last().get("status").asString == "canceled" }
        awaitUntil { activity.findViewById<View>(R.id.history_details_cancel).visibility == View.GONE }
        // The toolbar's first child returns to the history.
        activity.findViewById<ViewGroup>(R.id.history_details_toolbar).getChildAt(0).performClick()
        // The cancelled cash order is the oldest, so it is listed last.
        awaitUntil { activity.currentFragment() is OrderHistoryHost && history().items.lastOrNull()?.status == "canceled" }

        // The card order goes back into the basket
        App.instance.appComponent.basket.clear()
        list().rowWith("№$cardId").performClick()
        awaitUntil { activity.currentFragment() is OrderDetailsFragment && shownOrderNumber() == "№$cardId" }
        settle()
        activity.findViewById<View>(R.id.history_details_repeat).performClick()
        awaitUntil { !App.instance.appComponent.basket.isEmpty }
        assertEquals(listOf("Pepperoni"), App.instance.appComponent.basket.items.map { it.name })
        // The dialog after repeating is answered with its button 1, which leads to the basket.
        clickDialogButton(1)
        awaitUntil { activity.currentFragment() is BasketFragment }
    }

    @Test
    fun guestPaysACardOrderOnThePaymentPage() {
        activity = startAtMenu()

        // A guest is not signed in, so the phone is typed into the order form.
        order(payment = 2, phone = "9161234567")
        awaitUntil { activity.currentFragment() is WebPaymentFragment && activity.currentFragment()?.view != null }
        payOnThePage()

        // The app asks the server whether the order is paid, once the page marked it paid
        awaitUntil { api.server.received("order/web/check").isNotEmpty() && ShadowDialog.getLatestDialog()?.isShowing == true }
        // The page marked the only order paid on the server.
        assertTrue(api.server.orders.single().getAsJsonObject("payment").get("paid").asBoolean)
    }

    @Test
    fun widgetRefreshButtonShowsTheStatusChangedOnTheServer() {
        activity = startAtMenu()
        logIn()
        order(payment = 0)
        awaitUntil { api.server.orders.size == 1 && activity.currentFragment() is OrderHistoryHost }
        val orderId = api.server.orders.single().get("id").asString
        // The restaurant confirmed it: the history shown again has it in progress, and the widget shows it
        api.server.setOrderStatus(orderId, "confirmed")
        // Leaving the history and opening it again reloads it with the confirmed status.
        activity.setCurrentItem(MenuTypeItem.MENU, true)
        activity.setCurrentItem(MenuTypeItem.ORDER_HISTORY, true)
        awaitUntil { OrderRepository.currentOrder()?.id == orderId }
        val widgets = shadowOf(AppWidgetManager.getInstance(activity))
        // Robolectric's widget manager creates and renders a widget of this provider.
        val widgetId = widgets.createWidget(TimeOrderAppWidget::class.java, R.layout.widget_time_order)
        val title = { widgets.getViewFor(widgetId).findViewById<TextView>(R.id.widget_time_order_title).text.toString() }
        assertTrue(title().startsWith("№$orderId"))

        // Delivered on the server: the refresh button's intent loads it and the widget has no current order
        api.server.setOrderStatus(orderId, "done")
        // The same pending intent the widget's refresh button holds.
        AppWidgetUpdater.createUpdatePendingIntent(activity, widgetId).send()
        awaitUntil { OrderRepository.getOrder(orderId)?.status == "done" }
        // With the order done, no order is current and the title is empty.
        assertEquals("", title())
    }

    private fun logIn() {
        activity.setCurrentItem(MenuTypeItem.PROFILE, true)
        awaitUntil { activity.currentFragment() is LoginFragment && activity.currentFragment()?.view != null }
        val login = activity.currentFragment()!!.requireView()
        // The phone is typed without a country code.
        input(login.findViewById(R.id.loginForm), TextDataModelName.CLIENT_PHONE).getEditView().setText("9161234567")
        login.findViewById<View>(R.id.loginSend).performClick()
        awaitUntil { activity.currentFragment() is AuthCodeHost && activity.currentFragment()?.view != null }
        val codeScreen = activity.currentFragment()!!.requireView()
        input(codeScreen.findViewById(R.id.authCodeForm), TextDataModelName.CLIENT_NAME).getEditView().setText("Anna")
        codeScreen.findViewById<View>(R.id.authCodeSend).performClick()
        // The code field appears only after the first send.
        awaitUntil { codeScreen.findViewById<View>(R.id.authCodeInput).isShown }
        // The server keeps the code under the number with +7 in front.
        codeScreen.findViewById<EditText>(R.id.authCodeInput).setText(api.server.lastCode("+79161234567")!!)
        codeScreen.findViewById<View>(R.id.authCodeSend).performClick()
        awaitUntil { activity.currentFragment() is UserProfileFragment && UserPreferences.client != null }
    }

    /** A Pepperoni for delivery to a typed address, paid with the [payment]-th payment type ([phone] typed by a guest). */
    private fun order(payment: Int, phone: String? = null) {
        activity.setCurrentItem(MenuTypeItem.MENU, true)
        awaitUntil { activity.currentFragment() is MenuFragment && (list(R.id.menu_list).adapter?.itemCount ?: 0) > 0 }
        val form = activity.checkoutPepperoni()
        input(form.findViewById(R.id.personal_info_client), TextDataModelName.CLIENT_NAME).getEditView().setText("Anna")
        phone?.let { input(form.findViewById(R.id.personal_info_client), TextDataModelName.CLIENT_PHONE).getEditView().setText(it) }
        val address = form.findViewById<TitleListView>(R.id.personal_info_address)
        input(address, TextDataModelName.STREET).getEditView().setText("Tverskaya")
        input(address, TextDataModelName.HOME).getEditView().setText("7")
        // The payment type is picked by position in the spinner: 0 is cash and 2 is card in these
        // tests.
        form.findViewById<TitleListView>(R.id.personal_info_order).selectSpinnerItem(payment, TextDataModelName.PAYMENT_TYPE)
        form.findViewById<View>(R.id.personal_info_send).performClick()
    }

    /** What the browser does on the payment page: posts its "Pay" form and follows the answer's redirect. */
    private fun payOnThePage() {
        val webView = webView()
        // Redirects are not followed, so the Location header of the form's answer can be read.
        val http = OkHttpClient.Builder().followRedirects(false).build()
        val page = http.newCall(Request.Builder().url(webView.url()).build()).execute().use { it.body!!.string() }
        // The first form action on the page is the "Pay" form.
        val action = Regex("action=\"([^\"]+)\"").find(page)!!.groupValues[1]
        val back = http.newCall(Request.Builder().url(action).post(FormBody.Builder().build()).build()).execute()
            .use { it.header("Location")!! }
        // The String overload of shouldOverrideUrlLoading is deprecated. It gets the redirect
        // address as a browser navigation would.
        @Suppress("DEPRECATION")
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, back)
        settle()
    }

    /**
     * The address the web view was last asked to load.
     */
    private fun FoodSoulWebView.url(): String = shadowOf(this).lastLoadedUrl

    private fun webView(): FoodSoulWebView = activity.findViewById(R.id.webPaymentD3sView)

    /** The number of the order the details show, once it has loaded (its buttons act on that order). */
    private fun shownOrderNumber(): String? = activity.findViewById<TextView>(R.id.history_details_number)?.text?.toString()

    private fun list(id: Int = R.id.order_history_list): RecyclerView = activity.findViewById(id)

    private fun history(): history.OrderHistoryAdapter = list().adapter as history.OrderHistoryAdapter
}
