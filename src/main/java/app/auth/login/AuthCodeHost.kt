/*
 * Runs the second step of the phone sign-in on one screen that switches between a sign-up form and
 * a code entry, depending on the state field. The arguments from newInstance supply the request
 * DTO, the fields the server asked for, the starting state and the code delivery type, and render
 * redraws the screen for the current state. submit checks the input and send posts the sign-in
 * request. The answer either opens the profile once a session exists, or switches to PIN when a
 * code was sent or a call is coming. A ClientFieldsException switches back to SIGN_UP with the
 * server's field list.
 */
package app.auth.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import api.request.AuthCommand
import app.android.ext.setVisibilityState
import app.auth.form.ClientFieldsForm
import app.main.dialog.ErrorHandler
import app.order.AuthParamsBuilder
import app.prefs.UserPreferences
import app.ui.widget.InputCallbacks
import auth.AuthState
import auth.AuthType
import base.BaseFragment
import com.foodsoul.data.dto.FieldError
import com.foodsoul.data.dto.auth.AuthDto
import com.foodsoul.data.dto.leftmenu.MenuTypeItem
import com.foodsoul.data.dto.textdata.TextDataModelName
import com.foodsoul.data.ws.response.AuthResponse
import com.foodsoul.domain.exception.ClientFieldsException
import com.foodsoul.presentation.base.view.titlelist.TitleListView
import com.foodsoul.presentation.base.view.toolbar.FSToolbar
import network.RequestBuilder
import ru.foodsoul.c7802.R

/**
 * The second step of the phone sign-in: the client fields the server asks for on a sign-up (SIGN_UP),
 * then the code sent by SMS or told by a call (PIN). The right code opens the session and the profile.
 */
class AuthCodeHost : BaseFragment(), InputCallbacks {

    /**
     * submit writes the sign-up fields into this object, and every request sends a copy of it.
     */
    private lateinit var auth: AuthDto
    /**
     * Changed by the server's answers and errors; render reads it together with type.
     */
    private lateinit var state: AuthState
    private lateinit var type: AuthType
    /**
     * The fields the server reported as needed; when it is null or none of its fields are known,
     * the form falls back to the name alone.
     */
    private var fieldsError: FieldError? = null

    private lateinit var infoView: TextView
    private lateinit var codeInput: EditText
    private lateinit var messageView: TextView
    private lateinit var sendButton: Button
    private lateinit var repeatButton: Button
    private lateinit var progressView: View
    private lateinit var fieldsForm: TitleListView
    private lateinit var clientFields: ClientFieldsForm

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.auth_code, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // requireArguments throws unless newInstance set the arguments; the casts for auth, state
        // and type throw when those entries are missing, while a missing field error is allowed.
        val args = requireArguments()
        auth = args.getSerializable(KEY_AUTH) as AuthDto
        fieldsError = args.getSerializable(KEY_FIELDS) as? FieldError
        state = args.getSerializable(KEY_STATE) as AuthState
        type = args.getSerializable(KEY_TYPE) as AuthType

        val toolbar = view.findViewById<FSToolbar>(R.id.authCodeToolbar)
        setToolbar(toolbar)
        toolbar.setTitle(R.string.auth_code_title)
        infoView = view.findViewById(R.id.authCodeInfo)
        codeInput = view.findViewById(R.id.authCodeInput)
        messageView = view.findViewById(R.id.authCodeMessage)
        sendButton = view.findViewById(R.id.authCodeSend)
        repeatButton = view.findViewById(R.id.authCodeRepeat)
        progressView = view.findViewById(R.id.authCodeProgress)
        fieldsForm = view.findViewById(R.id.authCodeForm)
        clientFields = ClientFieldsForm(fieldsForm)

        sendButton.setOnClickListener { submit() }
        // A captcha answer is used once: with a captcha a new code is asked for on the sign-in form
        repeatButton.setVisibilityState(!args.getBoolean(KEY_CAPTCHA))
        // Asks for a new code by sending the same DTO with no code.
        repeatButton.setOnClickListener { send(auth.copy(code = null)) }
        render()
    }

    private fun render() {
        // In sign-up mode the form is shown and the repeat button is disabled; in PIN mode the
        // code field is shown, with the phone in a text that depends on whether the code came by
        // SMS or by call.
        val pin = state == AuthState.PIN
        infoView.text = when {
            !pin -> getString(R.string.auth_sign_up_info)
            type == AuthType.CALL -> getString(R.string.auth_code_call, auth.phone)
            else -> getString(R.string.auth_code_sms, auth.phone)
        }
        // The form is rebuilt with no client, so each sign-up render starts empty.
        if (!pin) clientFields.show(signUpFields(), null)
        fieldsForm.setVisibilityState(!pin)
        codeInput.setVisibilityState(pin)
        repeatButton.isEnabled = pin
        sendButton.setText(if (pin) R.string.auth_sign_in else R.string.general_next)
        // Any old message is cleared on each redraw.
        showMessage(null)
    }

    private fun signUpFields(): List<TextDataModelName> =
        fieldsError?.fields.orEmpty().mapNotNull {
            when (it) {
                "name" -> TextDataModelName.CLIENT_NAME
                "date_of_birth" -> TextDataModelName.CLIENT_BIRTHDAY
                "gender" -> TextDataModelName.CLIENT_GENDER
                else -> null
            }
        }.ifEmpty { listOf(TextDataModelName.CLIENT_NAME) }

    private fun submit() {
        if (state == AuthState.PIN) {
            val code = codeInput.text?.toString()?.trim().orEmpty()
            // An empty code is caught here, before any request is made.
            if (code.isEmpty()) {
                showMessage(getString(R.string.auth_code_empty))
                return
            }
            // The code is sent along with the delivery type it came by.
            send(auth.copy(code = code, type = type))
        } else {
            val error = clientFields.validate()
            // showMessage runs either way, so a passing check also clears an old error.
            showMessage(error)
            if (error != null) return
            auth.name = clientFields.name
            auth.birthday = clientFields.birthday
            auth.gender = clientFields.gender
            // Sent without a code; onAnswer moves to PIN if the server answers that a code was
            // sent or a call is coming.
            send(auth.copy(code = null))
        }
    }

    private fun send(dto: AuthDto) {
        showMessage(null)
        val request = RequestBuilder<AuthResponse>().apply {
            // This fragment's onConfirm and onCancel act as the progress callbacks, and the
            // request is tied to the view's lifecycle.
            setProgressView(this@AuthCodeHost)
            bindLifecycle(viewLifecycleOwner)
            onSuccess { response -> onAnswer(response) }
            onError { error -> handleError(error) }
        }
        controller.execute(AuthCommand(AuthParamsBuilder.buildSignInParams(dto)), request)
    }

    private fun onAnswer(response: AuthResponse) {
        val answer = response.auth
        when {
            // A session id counts only when the preferences also report a login, and then the
            // profile section opens; an answer with neither a session nor a sent code leaves the
            // screen unchanged.
            answer?.sessionId != null && UserPreferences.isLoggedIn ->
                menuController()?.setCurrentItem(MenuTypeItem.PROFILE, true)
            answer?.isSmsSend() == true || answer?.isCallWaiting() == true -> {
                state = AuthState.PIN
                // When both flags are set, the call wins over SMS.
                type = if (answer.isCallWaiting()) AuthType.CALL else AuthType.SMS
                // The old code is cleared so the new one can be typed.
                codeInput.text = null
                render()
            }
        }
    }

    private fun handleError(error: Throwable) {
        // The server wants more client fields, so they are shown in sign-up mode; any other error
        // goes to the shared handler.
        if (error is ClientFieldsException) {
            state = AuthState.SIGN_UP
            fieldsError = error.fieldError()
            render()
        } else {
            ErrorHandler().handleError(error)
        }
    }

    private fun showMessage(message: String?) {
        // A null message hides the message row.
        messageView.text = message
        messageView.setVisibilityState(message != null)
    }

    override fun onConfirm() {
        // Blocks a second submit while a request runs.
        sendButton.isEnabled = false
        progressView.setVisibilityState(true)
    }

    override fun onCancel() {
        sendButton.isEnabled = true
        progressView.setVisibilityState(false)
    }

    companion object {
        private const val KEY_AUTH = "auth"
        private const val KEY_FIELDS = "fields_error"
        private const val KEY_STATE = "state"
        private const val KEY_TYPE = "type"
        /**
         * Whether the sign-in form used a captcha; when it did, the repeat button is hidden.
         */
        private const val KEY_CAPTCHA = "captcha_enabled"

        fun newInstance(
            authDto: AuthDto,
            fieldsError: FieldError?,
            state: AuthState,
            type: AuthType,
            isCaptchaEnabled: Boolean,
        ) = AuthCodeHost().apply {
            arguments = Bundle().apply {
                putSerializable(KEY_AUTH, authDto)
                putSerializable(KEY_FIELDS, fieldsError)
                putSerializable(KEY_STATE, state)
                putSerializable(KEY_TYPE, type)
                putBoolean(KEY_CAPTCHA, isCaptchaEnabled)
            }
        }
    }
}
