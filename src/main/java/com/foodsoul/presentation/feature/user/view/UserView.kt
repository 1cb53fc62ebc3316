/*
 * A LinearLayout that inflates the profile layout, looks up its child views once in init, and
 * hands the client to a ClientFieldsForm, which builds the editable rows and the extra rows. The
 * screen registers its callbacks through the set…Listener methods and pushes data in with
 * showClient. showClient stores the client so that the card row's click and onCancel can read it
 * later. Saving validates the form first, so the save listener only hears input that passed.
 * onConfirm and onCancel lock and unlock the save and delete buttons around a pending request.
 */
package com.foodsoul.presentation.feature.user.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.android.ext.formatWithUnit
import app.android.ext.router
import app.android.ext.setVisibilityState
import app.auth.form.ClientFieldsForm
import app.navigation.Screens
import app.prefs.UserPreferences
import com.foodsoul.data.dto.Client
import com.foodsoul.data.dto.Gender
import com.foodsoul.data.dto.textdata.TextDataModelName
import com.foodsoul.data.dto.vacancies.ClientCardType
import com.foodsoul.presentation.base.view.toolbar.FSToolbar
import listing.ViewType
import ru.foodsoul.c7802.R

/**
 * The profile: the client's name, birthday and gender to edit, the phone, the bonus balance (opens the
 * bonus history), the saved addresses and the client card, and the buttons to save, log out and delete the account.
 */
class UserView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs), IUserView {

    override val toolbar: FSToolbar
    private val progressView: View
    private val retryButton: Button
    private val contentView: View
    private val messageView: TextView
    private val saveButton: Button
    private val logoutButton: Button
    private val deleteButton: Button
    private val clientFields: ClientFieldsForm

    /**
     * The last client passed to showClient. It is null before the first call or after
     * showClient(null), and the card row's click and onCancel read it.
     */
    private var client: Client? = null
    /**
     * Kept in a field rather than set on the button, because save() validates before calling it.
     * While this is null, a valid save does nothing.
     */
    private var saveListener: ((String, String?, Gender?) -> Unit)? = null

    init {
        orientation = VERTICAL
        inflate(context, R.layout.custom_user_view, this)
        toolbar = findViewById(R.id.userToolbar)
        progressView = findViewById(R.id.userProgress)
        retryButton = findViewById(R.id.userRetry)
        contentView = findViewById(R.id.userContent)
        messageView = findViewById(R.id.userMessage)
        saveButton = findViewById(R.id.userSave)
        logoutButton = findViewById(R.id.userLogout)
        deleteButton = findViewById(R.id.userDelete)
        clientFields = ClientFieldsForm(findViewById(R.id.userForm))
        // Only the bonus, address and card rows navigate; any other row name is ignored. The card
        // row passes the client id as text, or null when there is no client or no id yet.
        clientFields.onClick = { name ->
            when (name) {
                TextDataModelName.CLIENT_BALANCE_BONUSES -> router().navigateTo(Screens.bonuses(), false)
                TextDataModelName.CLIENT_ADDRESSES -> router().navigateTo(Screens.addressesList(), false)
                TextDataModelName.CLIENT_CARD ->
                    router().navigateTo(Screens.clientCard(client?.id?.toString(), ClientCardType.QR_CODE), false)
                else -> Unit
            }
        }
        saveButton.setOnClickListener { save() }
    }

    private fun save() {
        // validate gives an error message or null. The message view shows the message and is
        // hidden on a clean pass, so an earlier error disappears.
        val error = clientFields.validate()
        messageView.text = error
        messageView.setVisibilityState(error != null)
        val name = clientFields.name
        // The listener also needs a non-null name, so a form that validates without a name still
        // does not save.
        if (error == null && name != null) saveListener?.invoke(name, clientFields.birthday, clientFields.gender)
    }

    override fun setOnSaveListener(listener: (name: String, birthday: String?, gender: Gender?) -> Unit) {
        saveListener = listener
    }

    override fun setOnRetryListener(listener: () -> Unit) {
        retryButton.setOnClickListener { listener() }
    }

    override fun setOnDeleteListener(listener: () -> Unit) {
        // Deleting needs confirmation: the listener runs only from the dialog's positive button,
        // and cancel just dismisses the dialog.
        deleteButton.setOnClickListener {
            AlertDialog.Builder(context)
                .setMessage(R.string.user_delete_confirm)
                .setPositiveButton(R.string.user_delete) { _, _ -> listener() }
                .setNegativeButton(android.R.string.cancel, null)
                .show()
        }
    }

    override fun setOnLogoutListener(listener: () -> Unit) {
        logoutButton.setOnClickListener { listener() }
    }

    override fun showClient(client: Client?) {
        this.client = client
        // Content and retry are toggled opposite to each other. With a null client only the retry
        // button is visible, and the early return below skips drawing the form.
        contentView.setVisibilityState(client != null)
        retryButton.setVisibilityState(client == null)
        client ?: return
        clientFields.show(
            listOf(TextDataModelName.CLIENT_NAME, TextDataModelName.CLIENT_BIRTHDAY, TextDataModelName.CLIENT_GENDER),
            client,
            required = setOf(TextDataModelName.CLIENT_NAME),
            extra = listOf(
                TextDataModelName.CLIENT_PHONE to ViewType.TEXT,
                TextDataModelName.CLIENT_BALANCE_BONUSES to ViewType.CLICK,
                TextDataModelName.CLIENT_ADDRESSES to ViewType.CLICK,
                TextDataModelName.CLIENT_CARD to ViewType.CLICK,
            ),
        )
        // The extra rows get their text after show has built them. A null balance shows as 0.0 in
        // the unit format, and a missing id leaves the card row empty.
        clientFields.input(TextDataModelName.CLIENT_PHONE)?.setText(client.phone.orEmpty(), false)
        clientFields.input(TextDataModelName.CLIENT_BALANCE_BONUSES)?.setText((client.balance ?: 0.0).formatWithUnit(), false)
        clientFields.input(TextDataModelName.CLIENT_CARD)?.setText(client.id?.toString().orEmpty(), false)
    }

    /** The entered values stay for another try. */
    override fun onUpdateError() = Unit

    /** Shows the client as saved (a birthday once set cannot be changed again). */
    override fun onUpdateSuccess() = showClient(UserPreferences.client ?: client)

    override fun onConfirm() {
        // Runs while a request is pending: the progress shows, and save and delete stay locked
        // until onCancel.
        progressView.setVisibilityState(true)
        saveButton.isEnabled = false
        deleteButton.isEnabled = false
    }

    override fun onCancel() {
        progressView.setVisibilityState(false)
        // Reverses onConfirm. Retry comes back only if no client has been shown.
        retryButton.setVisibilityState(client == null)
        saveButton.isEnabled = true
        deleteButton.isEnabled = true
    }
}
