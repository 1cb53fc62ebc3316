/*
 * Checks how ErrorHandler reacts to the shop API's error codes once the app is at its menu. Each
 * test starts MainActivity with a district chosen and the policy accepted. It then lets the real
 * startup meet a server error, or feeds a hand-made error answer through ResponseErrorMapper to a
 * new ErrorHandler. Finally it inspects the dialog that shows and where the app goes next. The
 * dialog helpers always read the latest dialog and fail if it is not showing.
 */
package app.main.dialog

import android.app.Dialog
import android.content.Intent
import android.view.ViewGroup
import app.auth.login.LoginFragment
import app.menu.MenuFragment
import app.network.ApiFactory
import app.network2.ResponseErrorMapper
import app.prefs.PolicyPrefs
import app.prefs.UserPreferences
import com.foodsoul.data.dto.cart.CartItem
import com.foodsoul.data.dto.leftmenu.MenuTypeItem
import com.foodsoul.data.ws.response.SettingsResponse
import com.foodsoul.domain.App
import com.foodsoul.presentation.feature.main.activity.MainActivity
import locations.LocationsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import ru.foodsoul.c7802.R
import testing.ShopApiRule
import testing.awaitUntil
import testing.chooseDistrict
import testing.settle

/** What the app does when the shop API answers a request with an error its screen leaves to ErrorHandler. */
@RunWith(RobolectricTestRunner::class)
class ErrorHandlerTest {

    @get:Rule
    val api = ShopApiRule()

    /**
     * District, policy and optional session are stored before the activity is built so the startup
     * already sees them; the function returns only once the menu fragment is current.
     */
    private fun startApp(session: String? = null): MainActivity {
        chooseDistrict()
        PolicyPrefs.accept()
        session?.let { UserPreferences.saveSession(it) }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        awaitUntil { activity.currentFragment() is MenuFragment }
        return activity
    }

    /** The shop API's error answer [error], read and handled as a request without its own error handler does. */
    private fun answer(error: String) {
        // SettingsResponse only carries the error field here; error is pasted into the JSON as
        // given, so it must itself be valid JSON.
        val response = ApiFactory.createGson().fromJson("""{"success": false, "error": $error}""", SettingsResponse::class.java)
        // A new ErrorHandler handles each answer; settle lets the dialog and any navigation it
        // starts run before the test looks.
        ErrorHandler().handleError(ResponseErrorMapper.convert(response))
        settle()
    }

    /**
     * Fails at once if the latest dialog has already been closed.
     */
    private fun dialog(): Dialog = ShadowDialog.getLatestDialog().also { assertTrue(it.isShowing) }

    /**
     * Buttons are the children of the dialog's own container, in the order the tests click them.
     */
    private fun buttons(): ViewGroup = dialog().findViewById(R.id.custom_dialog_button_container)

    @Test
    fun aSessionTheServerNoLongerKnowsSignsTheClientOut() {
        val activity = startApp(session = "forgotten")
        // the start refreshes the client's figures with the session; the server does not know it
        awaitUntil { !UserPreferences.isLoggedIn }
        // first() is the startup's client request; it carried the stored session in its session
        // header.
        assertEquals("forgotten", api.server.received("client").first().header("session"))

        // The profile tab now leads to login, showing the app treats the client as signed out.
        activity.setCurrentItem(MenuTypeItem.PROFILE, true)
        awaitUntil { activity.currentFragment() is LoginFragment }
    }

    @Test
    fun aBlockedDeviceMayCallTheChainOrLeaveTheApp() {
        val activity = startApp()
        // without a phone to call there is only "Close"
        answer("""{"code": 6, "details": {"user_id": "42"}}""")
        // Code 6 without details.phone shows a single button.
        assertEquals(1, buttons().childCount)
        dialog().dismiss()

        answer("""{"code": 6, "details": {"user_id": "42", "phone": "+74951230011"}}""")
        // Not cancelable, so the dialog ends only through its buttons.
        assertFalse(shadowOf(dialog()).isCancelable)
        // "Call" dials the phone and keeps the dialog; "Close" leaves the app
        buttons().getChildAt(0).performClick()
        // "Call" starts a dial intent with the phone from details; the dialog stays, as the next
        // click on its second button shows.
        assertEquals("tel:+74951230011", shadowOf(activity).nextStartedActivity.dataString)
        buttons().getChildAt(1).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aChainThatStoppedWorkingStartsTheAppAfresh() {
        val activity = startApp()
        answer("""{"code": 7, "message": "off"}""")
        // Code 7 also gives a dialog that cannot be cancelled.
        assertFalse(shadowOf(dialog()).isCancelable)
        buttons().getChildAt(0).performClick()
        val restart = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, restart.component?.className)
        // The restart intent clears the task, so MainActivity starts afresh with no old screens
        // under it.
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
    }

    @Test
    fun closedDeliveryDistrictsSendTheClientToChooseAnotherPlace() {
        val activity = startApp()
        answer("""{"code": 8, "message": "Delivery is closed today"}""")
        // Only checks that a dialog is showing: the move to the locations screen happens without
        // pressing any button.
        dialog()
        awaitUntil { activity.currentFragment() is LocationsFragment }
    }

    @Test
    fun aBasketTheServerCannotReadIsEmptied() {
        startApp()
        val basket = App.instance.appComponent.basket
        // An item is added first so that emptying the basket can be seen.
        basket.items.add(CartItem(name = "Pepperoni"))
        answer("""{"code": 15, "message": "The cart is empty"}""")
        // The first button of the code 15 dialog empties the basket.
        buttons().getChildAt(0).performClick()
        assertTrue(basket.items.isEmpty())
    }
}
