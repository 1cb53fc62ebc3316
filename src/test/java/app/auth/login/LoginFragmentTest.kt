/*
 * Drives the whole phone sign-in through MainActivity against the fake shop server from
 * ShopApiRule. The flow is a first send that the server fails, the sign-up step that asks for a
 * name, a wrong code and then the right one, the profile loaded afterwards, and a logout followed
 * by a second login. Each step acts on views of the current fragment and then waits with idleUntil
 * for the next screen or dialog. The server records every auth request and the code it issued, so
 * the test reads the real code from the server rather than from the screen.
 */
package app.auth.login

import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import app.address.AddressesListHost
import app.prefs.UserPreferences
import app.userprofile.UserProfileFragment
import com.foodsoul.data.dto.leftmenu.MenuTypeItem
import com.foodsoul.data.dto.textdata.TextDataModelName
import com.foodsoul.presentation.base.view.inputView.TextInputView
import com.foodsoul.presentation.base.view.titlelist.TitleListView
import com.foodsoul.presentation.feature.main.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import ru.foodsoul.c7802.R
import testing.ShopApiRule
import testing.chooseFirstCity
import testing.idleUntil
import testing.input

@RunWith(RobolectricTestRunner::class)
class LoginFragmentTest {

    /**
     * Each test gets its own fake server; chooseFirstCity must run against it before the activity
     * is built.
     */
    @get:Rule
    val api = ShopApiRule()

    @Test
    fun signsUpANewPhoneAndLogsInWithTheCodeTheServerSent() {
        chooseFirstCity(api.server)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Waits for the first screen to have a view before switching sections.
        idleUntil { activity.currentFragment()?.view != null }

        // Logged out, the profile section of the side menu is the sign-in
        activity.setCurrentItem(MenuTypeItem.PROFILE, true)
        idleUntil { activity.currentFragment() is LoginFragment && activity.currentFragment()?.view != null }
        val login = activity.currentFragment()!!.requireView()
        // The phone is typed without its prefix; the request checked below must carry
        // +79161234567.
        input(login.findViewById(R.id.loginForm), TextDataModelName.CLIENT_PHONE).type("9161234567")
        // A server in trouble: its message is shown and the form stays to send again
        api.server.failNext("auth", "The server is busy")
        // This send takes the queued failure, so it is the first of the two auth requests counted
        // further down.
        login.findViewById<View>(R.id.loginSend).performClick()
        idleUntil { dialogWith("The server is busy") != null }
        dialogWith("The server is busy")!!.dismiss()
        // The retry after dismissing is the second auth request, and this time the server answers
        // normally.
        login.findViewById<View>(R.id.loginSend).performClick()

        // A phone the shop does not know yet signs up first: the server asks for the name, a blank one is refused
        idleUntil { activity.currentFragment() is AuthCodeHost && activity.currentFragment()?.view != null }
        assertEquals("+79161234567", api.server.received("auth").last().json.get("phone").asString)
        val codeScreen = activity.currentFragment()!!.requireView()
        val signUp = codeScreen.findViewById<TitleListView>(R.id.authCodeForm)
        // For a phone the server does not know, the sign-up form is shown and the code field stays
        // hidden.
        assertTrue(signUp.isShown && !codeScreen.findViewById<View>(R.id.authCodeInput).isShown)
        // A name of only spaces is refused on the screen: the message shows and the auth count
        // stays at 2 (the failed send and its retry).
        input(signUp, TextDataModelName.CLIENT_NAME).type("  ")
        codeScreen.findViewById<View>(R.id.authCodeSend).performClick()
        assertTrue(codeScreen.findViewById<View>(R.id.authCodeMessage).isShown)
        assertEquals(2, api.server.received("auth").size)
        input(signUp, TextDataModelName.CLIENT_NAME).type("Anna")
        codeScreen.findViewById<View>(R.id.authCodeSend).performClick()
        // The code field appears only after the server accepted the name, so a code for this phone
        // now exists on the server.
        idleUntil { codeScreen.findViewById<View>(R.id.authCodeInput).isShown }
        val code = api.server.lastCode("+79161234567")!!

        // Picks a code sure to differ from the real one: 2222 if the server sent 1111, otherwise
        // 1111.
        codeScreen.findViewById<EditText>(R.id.authCodeInput).setText(if (code == "1111") "2222" else "1111")
        codeScreen.findViewById<View>(R.id.authCodeSend).performClick()
        idleUntil { dialogWith("Wrong code") != null }
        // A wrong code must leave the user logged out.
        assertFalse(UserPreferences.isLoggedIn)
        dialogWith("Wrong code")!!.dismiss()

        codeScreen.findViewById<EditText>(R.id.authCodeInput).setText(code)
        codeScreen.findViewById<View>(R.id.authCodeSend).performClick()
        // Waits for both the profile screen and the stored client before checking the login state.
        idleUntil { activity.currentFragment() is UserProfileFragment && UserPreferences.client != null }
        assertTrue(UserPreferences.isLoggedIn)
        val profile = activity.currentFragment()!!.requireView()
        idleUntil { profile.findViewById<View>(R.id.userContent).visibility == View.VISIBLE }
        val balance = input(profile.findViewById(R.id.userForm), TextDataModelName.CLIENT_BALANCE_BONUSES)
        // The name shown is the one given at sign-up; the balance comes from the server's client
        // record.
        assertEquals("150 B", balance.getTextValue())
        assertEquals("Anna", input(profile.findViewById(R.id.userForm), TextDataModelName.CLIENT_NAME).getTextValue())

        // The addresses row opens the saved addresses (the row's value is the view a finger taps)
        input(profile.findViewById(R.id.userForm), TextDataModelName.CLIENT_ADDRESSES).getChildAt(2).performClick()
        // Waits until the addresses screen is in front.
        idleUntil { activity.currentFragment() is AddressesListHost }

        // Logged out and in again, the known phone goes straight to the code
        activity.setCurrentItem(MenuTypeItem.PROFILE, true)
        idleUntil { activity.currentFragment() is UserProfileFragment && activity.currentFragment()?.view != null }
        // Logging out returns the profile section to LoginFragment, as the next wait expects.
        activity.currentFragment()!!.requireView().findViewById<View>(R.id.userLogout).performClick()
        idleUntil { activity.currentFragment() is LoginFragment && activity.currentFragment()?.view != null }
        input(activity.currentFragment()!!.requireView().findViewById(R.id.loginForm), TextDataModelName.CLIENT_PHONE).type("9161234567")
        activity.currentFragment()!!.requireView().findViewById<View>(R.id.loginSend).performClick()
        // No sign-up form this time: the code field is shown straight after the send.
        idleUntil { activity.currentFragment() is AuthCodeHost && activity.currentFragment()?.view?.findViewById<View>(R.id.authCodeInput)?.isShown == true }
    }

    /**
     * Sets the row's edit view text directly, without key events.
     */
    private fun TextInputView.type(text: String) = getEditView().setText(text)

    /**
     * Returns the first dialog still on screen that contains a text view with exactly this text;
     * dismissed dialogs stay in ShadowDialog's list, hence the isShowing check.
     */
    private fun dialogWith(text: String): Dialog? =
        ShadowDialog.getShownDialogs().firstOrNull { it.isShowing && texts(it).contains(text) }

    /**
     * Reads the texts from the dialog's whole window, not only its message view.
     */
    private fun texts(dialog: Dialog): List<String> = texts(dialog.window!!.decorView)

    /**
     * Collects texts depth-first over the view tree; buttons and edit fields count too, being
     * TextViews, and any other leaf view adds nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
