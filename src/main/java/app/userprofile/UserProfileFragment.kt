/*
 * Shows the signed-in client's profile and connects the view's save, retry, delete and logout
 * actions to server requests. Each request creates a RequestBuilder, attaches the view, registers
 * error and response callbacks, and passes it to requestManager().obtain. userView exists only
 * from onViewCreated until onDestroyView, and callbacks reach it through safe calls. Account
 * deletion and sign-out both finish in logout, which clears the stored session and address and
 * resets the menu.
 */
package app.userprofile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import network.RequestBuilder
import network.RequestBuilderImpl
import api.request.ClientCommand
import api.request.DeleteAccountRequest
import api.request.LogoutRequest
import api.request.UpdateClientCommand
import app.android.ext.showDialog
import base.BaseFragment
import cache.BranchCache
import di.AppComponent
import app.order.SpecialOfferChecker
import app.prefs.UserPreferences
import com.foodsoul.data.dto.Gender
import com.foodsoul.data.dto.leftmenu.MenuTypeItem
import com.foodsoul.data.ws.response.ClientResponse
import com.foodsoul.data.ws.response.SuccessResponse
import com.foodsoul.domain.exception.NoInternetException
import com.foodsoul.domain.exception.SessionNotFountException
import com.foodsoul.domain.exception.UpdateBirthdayException
import com.foodsoul.presentation.feature.user.view.IUserView
import dialog.addOkButton
import ru.foodsoul.c7802.R

class UserProfileFragment : BaseFragment() {

    /**
     * Null outside the window between onViewCreated and onDestroyView, so late callbacks skip view
     * updates.
     */
    private var userView: IUserView? = null

    /**
     * loadCache goes straight to obtain: the first load keeps the default true, and the retry
     * listener passes false.
     */
    private fun loadUser(loadCache: Boolean = true) {
        val builder: RequestBuilder<ClientResponse> = RequestBuilderImpl()
        builder.attachView(userView)
        // A missing session returns the user to the menu and no connection shows a dialog; other
        // errors get no handling here.
        builder.onError { ex ->
            when (ex) {
                is SessionNotFountException -> menuController()?.setCurrentItem(MenuTypeItem.MENU)
                is NoInternetException -> showDialog(this@UserProfileFragment, R.string.client_error_update) { addOkButton { } }
            }
        }
        builder.onResponse {
            loadingController()?.onDone()
            userView?.showClient(it.data)
        }
        requestManager().obtain(ClientCommand(), builder, loadCache)
    }

    // Logs out whether the request succeeds or fails.
    private fun deleteAccount() {
        val builder: RequestBuilder<SuccessResponse> = RequestBuilderImpl()
        builder.attachView(userView)
        builder.onError { logout() }
        builder.onResponse { logout() }
        requestManager().obtain(DeleteAccountRequest(), builder)
    }

    // Ends the session on the server, then here whatever the answer.
    private fun signOut() {
        val builder: RequestBuilder<SuccessResponse> = RequestBuilderImpl()
        builder.attachView(userView)
        builder.onError { logout() }
        builder.onResponse { logout() }
        requestManager().obtain(LogoutRequest(), builder)
    }

    private fun logout() {
        // Pending requests are stopped before the session is set to null and the address cleared.
        requestManager().stop(true)
        loadingController()?.onDone()
        val userPreferences = UserPreferences.instance
        userPreferences.saveSession(null)
        userPreferences.clearAddress()
        // MENU is selected before PROFILE, both with true, so PROFILE is the item left current.
        menuController()?.setCurrentItem(MenuTypeItem.MENU, true)
        menuController()?.setCurrentItem(MenuTypeItem.PROFILE, true)
    }

    /**
     * The parameters match the save listener's order (name, birthday, gender), which lets
     * onViewCreated pass ::updateProfile directly.
     */
    private fun updateProfile(name: String, birthday: String?, gender: Gender?) {
        val builder: RequestBuilder<ClientResponse> = RequestBuilderImpl()
        builder.attachView(userView)
        builder.onError { ex ->
            when (ex) {
                is UpdateBirthdayException -> showDialog(this@UserProfileFragment, R.string.general_error_birthday) { addOkButton { } }
                is NoInternetException -> showDialog(this@UserProfileFragment, R.string.client_error_update) { addOkButton { } }
                is SessionNotFountException -> menuController()?.setCurrentItem(MenuTypeItem.MENU)
            }
            // Runs for every error, including types not matched above, after any dialog or
            // redirect.
            userView?.onUpdateError()
        }
        builder.onResponse {
            // On success the special offers are checked and the branch cache cleared before the
            // view is notified and the confirmation dialog is shown.
            SpecialOfferChecker.check()
            BranchCache.clear()
            loadingController()?.onDone()
            userView?.onUpdateSuccess()
            showDialog(this@UserProfileFragment, R.string.client_updated) { addOkButton { } }
        }
        requestManager().obtain(UpdateClientCommand(name, birthday, gender), builder)
    }

    override fun injectComponent(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_user, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The cast throws if the layout has no R.id.userView or that view does not implement
        // IUserView.
        userView = view.findViewById<View>(R.id.userView) as IUserView
        userView?.toolbar?.let {
            setToolbar(it)
            it.setTitle(R.string.client_title)
        }
        // Listeners are set before the first load, so retry, save, delete and logout work from the
        // moment the screen appears.
        userView?.setOnSaveListener(::updateProfile)
        userView?.setOnRetryListener { loadUser(false) }
        userView?.setOnDeleteListener { deleteAccount() }
        userView?.setOnLogoutListener { signOut() }
        // The first load may take its data from the cache.
        loadUser()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        userView = null
    }

    companion object {
        /**
         * Creates the fragment with no arguments.
         */
        fun newInstance() = UserProfileFragment()
    }
}
