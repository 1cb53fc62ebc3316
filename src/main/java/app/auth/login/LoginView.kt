/*
 * The phone sign-in form, built from a TitleListView plus a captcha, a message line, a send button
 * and a progress indicator. The constructor inflates the layout and builds the rows: the phone
 * (required), the referral code only when SettingsPreferences enables referrals and bonuses, and a
 * captcha row that stays hidden until showCaptcha is called. A tap on send runs submit, which
 * validates and then hands an AuthDto to the listener set through setOnAuthListener. The caller
 * drives the rest through showCaptcha, reloadCaptcha, resetForm and the InputCallbacks pair, which
 * lock and unlock the button while a request runs.
 */
package app.auth.login

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import app.android.ext.ResourceUtils
import app.android.ext.setVisibilityState
import app.auth.form.AuthListModel
import app.order.FieldValidator
import app.prefs.LocationPrefs
import app.prefs.SettingsPreferences
import app.ui.widget.CaptchaView
import app.ui.widget.InputCallbacks
import com.foodsoul.data.dto.auth.AuthDto
import com.foodsoul.data.dto.textdata.TextDataModelName
import com.foodsoul.presentation.base.view.titlelist.TitleListView
import ru.foodsoul.c7802.R

/**
 * The phone sign-in form: the phone with the country's mask, a referral code where the chain runs a
 * referral programme, the captcha once the server asks for one, and the button that requests the code.
 */
class LoginView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs), InputCallbacks {

    private val form: TitleListView
    private val captchaView: CaptchaView
    private val messageView: TextView
    private val sendButton: Button
    private val progressView: View
    private var authListener: ((AuthDto) -> Unit)? = null

    init {
        orientation = VERTICAL
        inflate(context, R.layout.custom_login_view, this)
        form = findViewById(R.id.loginForm)
        captchaView = findViewById(R.id.loginCaptchaView)
        messageView = findViewById(R.id.loginMessage)
        sendButton = findViewById(R.id.loginSend)
        progressView = findViewById(R.id.loginProgress)

        // The captcha row is always added and then hidden at once, so showCaptcha only has to
        // reveal it rather than rebuild the items.
        val models = mutableListOf(model(TextDataModelName.CLIENT_PHONE, true))
        if (SettingsPreferences.isReferralAndBonusesEnabled) {
            models.add(model(TextDataModelName.CLIENT_REFERRAL_CODE, false))
        }
        models.add(model(TextDataModelName.CLIENT_CAPTCHA, false))
        form.setItems(null, models)
        form.setItemVisible(false, TextDataModelName.CLIENT_CAPTCHA)

        captchaView.bindRefreshClick()
        // A new captcha image makes the typed answer stale, so the refresh click clears the
        // captcha input.
        captchaView.refreshClickListener = { input(TextDataModelName.CLIENT_CAPTCHA)?.resetInput() }
        sendButton.setOnClickListener { submit() }
    }

    private fun model(name: TextDataModelName, required: Boolean) =
        AuthListModel(name, ResourceUtils.getString(name.hintResId), required = required)

    /**
     * Looks the row up by model name; returns null when the form has no such row, for example the
     * referral code when referrals are off.
     */
    private fun input(name: TextDataModelName) =
        form.getInputViews().entries.firstOrNull { it.key.modelName == name }?.value

    /**
     * Blank or whitespace-only input becomes null, so the AuthDto gets null rather than an empty
     * string.
     */
    private fun value(name: TextDataModelName): String? =
        input(name)?.getTextValue()?.trim()?.takeIf { it.isNotEmpty() }

    private fun submit() {
        // The validator's message wins; the captcha is checked only when the validator passes and
        // the captcha is showing. For example, a phone that fails the regex reports the phone
        // error even if the captcha is empty.
        val error = FieldValidator().validateAll(form.getInputViews(), LocationPrefs.getPhoneRegex(true))
            ?: if (isCaptchaVisible() && value(TextDataModelName.CLIENT_CAPTCHA) == null) {
                ResourceUtils.getString(R.string.auth_error_captcha)
            } else {
                null
            }
        // A null error hides the message line, which clears the error from a previous attempt.
        showMessage(error)
        if (error != null) return
        // The captcha is sent only while it is visible. The referral code is null when its row is
        // absent or empty.
        authListener?.invoke(
            AuthDto(
                phone = value(TextDataModelName.CLIENT_PHONE),
                captcha = if (isCaptchaVisible()) value(TextDataModelName.CLIENT_CAPTCHA) else null,
                referralCode = value(TextDataModelName.CLIENT_REFERRAL_CODE),
            )
        )
    }

    private fun showMessage(message: String?) {
        messageView.text = message
        messageView.setVisibilityState(message != null)
    }

    fun setOnAuthListener(listener: (AuthDto) -> Unit) {
        authListener = listener
    }

    /**
     * Judged by the captcha view, not the form row; showCaptcha switches both on together.
     */
    fun isCaptchaVisible(): Boolean = captchaView.visibility == View.VISIBLE

    fun showCaptcha() {
        captchaView.setVisibilityState(true)
        form.setItemVisible(true, TextDataModelName.CLIENT_CAPTCHA)
        captchaView.loadCaptcha()
    }

    fun reloadCaptcha() {
        input(TextDataModelName.CLIENT_CAPTCHA)?.resetInput()
        captchaView.loadCaptcha()
    }

    /**
     * Clears every input and the message but leaves the captcha shown if it was.
     */
    fun resetForm() {
        form.getInputViews().values.forEach { it.resetInput() }
        showMessage(null)
    }

    /** A request started: no second one until it ends. */
    override fun onConfirm() {
        sendButton.isEnabled = false
        progressView.setVisibilityState(true)
    }

    override fun onCancel() {
        sendButton.isEnabled = true
        progressView.setVisibilityState(false)
    }
}
