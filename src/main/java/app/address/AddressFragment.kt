/*
 * Shows an address edit form built from the regional settings' address-group fields, fills it with
 * the Address passed in the arguments, and sends the edited address to the server. newInstance
 * stores the address under "key_address", and onViewCreated reads it back and hands the view its
 * fields, the address and two callbacks. The save callback goes to saveAddressOf, which fills in a
 * default name and then runs SaveAddressRequest through a request builder that carries the error
 * and success handlers. On success, the stored current address is refreshed if the ids match, and
 * the screen navigates back. The binding is valid only between onCreateView and onDestroy.
 */
package app.address

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.address2.AddressView
import app.android.ext.ResourceUtils
import app.android.ext.showDialog
import app.geo.attachKeyboard
import app.menu2.UpdateView
import app.navigation.Screens
import app.prefs.SettingsPreferences
import app.prefs.UserPreferences
import com.foodsoul.data.dto.PersonalFields
import com.foodsoul.data.dto.address.Address
import com.foodsoul.data.dto.address.AddressType
import com.foodsoul.data.ws.response.SendAddressResponse
import com.foodsoul.domain.exception.NoInternetException
import dialog.addButtonRes
import dialog.addDismissButton
import dialog.addOkButton
import di.AppComponent
import app.databinding.FragmentAddressBinding
import base.InjectingFragment
import network.RequestBuilderImpl
import api.request.SaveAddressRequest
import ru.foodsoul.c7802.R

class AddressFragment : InjectingFragment() {
    private var _binding: FragmentAddressBinding? = null
    private var addressView: AddressView? = null
    var updateView: UpdateView? = null
        private set

    /**
     * Non-null access to the binding; it throws if read before onCreateView or after onDestroy has
     * cleared _binding.
     */
    private val binding get() = _binding!!

    companion object Factory {
        /**
         * The address is parceled into the arguments bundle, so it is still there when the
         * fragment is recreated; onViewCreated reads it with the same key.
         */
        fun newInstance(address: Address): AddressFragment {
            val args = Bundle().apply {
                putParcelable("key_address", address)
            }
            return AddressFragment().apply {
                arguments = args
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?)
            : View {
        _binding = FragmentAddressBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        attachKeyboard(this)
        // The root view is cast softly, so if it is not an AddressView every addressView call
        // quietly does nothing. The activity cast is hard and throws unless the activity
        // implements UpdateView.
        addressView = view as? AddressView
        updateView = activity as UpdateView

        val settings = SettingsPreferences.instance
            .regionalSettings

        val addressFields = settings
            ?.fields?.filter { it.group == PersonalFields.ADDRESS }
        // With no settings, no fields, or no fields in the ADDRESS group, there is nothing to
        // edit, so the screen leaves at once and the rest of the setup is skipped.
        if (addressFields.isNullOrEmpty()) {
            ResourceUtils.router().goBack()
            return
        }
        addressView?.setFields(addressFields)
        val address = arguments?.getParcelable<Address>("key_address")
        address?.let { addressView?.setAddress(it) }

        // A null id, which also covers a missing argument, means the address is not yet on the
        // server, so the title reads as new.
        if (address?.id == null) {
            binding.toolbar.setTitle(R.string.general_new)
        } else {
            binding.toolbar.setTitle(R.string.general_change)
        }
        binding.toolbar.setNavigationClickListener { ResourceUtils.router().goBack() }

        // The first callback receives the address to save; the second receives text to show in a
        // dialog that has only an OK button.
        addressView?.setCallbacks(
            ::saveAddressOf
        ) { text ->
            showDialog(
                text
            ) { addOkButton {} }
        }
    }

    private fun saveAddressOf(address: Address) {
        // An empty name is replaced by the description string of the address type, or of HOME when
        // the type is unset. For example, a nameless address with no type is saved under the HOME
        // description.
        if (address.name.isNullOrEmpty()) {
            address.name = ResourceUtils.getString(
                (address.type ?: AddressType.HOME).descriptionInt
            )
        }

        val builder = RequestBuilderImpl<SendAddressResponse>()
        builder.attachView(addressView)
        builder.onError {
            // Only NoInternetException gets a dialog here. Repeat calls saveAddressOf again with
            // the same, already named, address and so builds a fresh request; dismiss leaves the
            // screen.
            when (it) {
                is NoInternetException -> {
                    showDialog(
                        R.string.error_create_address
                    ) {
                        addButtonRes(R.string.general_repeat) {
                            saveAddressOf(address)
                        }
                        addDismissButton {
                            ResourceUtils.router().goBack()
                        }
                    }
                }
            }
        }
        builder.onSuccess {
            updateView?.onShow()
            val currentId = UserPreferences.getAddress()?.id
            // The stored current address is replaced only when both ids are non-null and equal, so
            // saving a new address (id null) never replaces it.
            if (currentId != null && currentId == address.id) {
                UserPreferences.setAddress(address)
            }
            updateView?.onHide()
            // An edited address goes back one screen; a new one returns to the addresses list
            // screen.
            if (address.id != null) {
                ResourceUtils.router().goBack()
            } else {
                ResourceUtils.router().backTo(Screens.addressesList())
            }
        }
        requestExecutor().execute(SaveAddressRequest(address), builder)
    }

    override fun inject(appComponent: AppComponent) {
        appComponent.inject(this)
    }
}
