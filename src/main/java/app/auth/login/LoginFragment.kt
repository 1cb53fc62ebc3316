/*
 * Runs the login screen: the form's auth listener hands an AuthDto to requestAuthCode, which
 * builds sign-in params, wraps them in an AuthCommand and sends it through the controller with
 * progress shown on the form. On success, a sent SMS or a waiting call opens the auth-code screen
 * in PIN state, and any other answer goes back. Failures go through handleAuthError, which picks a
 * dialog, captcha handling, the sign-up screen, or one session reset and resend. The
 * sessionRetried flag is shared by the success callback and the error handler.
 */
package app.auth.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import auth.AuthState
import auth.AuthType
import base.BaseFragment
import com.foodsoul.data.dto.FieldError
import com.foodsoul.data.dto.auth.AuthDto
import com.foodsoul.data.ws.response.AuthResponse
import com.foodsoul.domain.exception.ClientFieldsException
import com.foodsoul.domain.exception.DeviceBlockedException
import com.foodsoul.domain.exception.InitCaptchaException
import com.foodsoul.domain.exception.LimitIntervalException
import com.foodsoul.domain.exception.NoInternetException
import com.foodsoul.domain.exception.ReferralCodeHaveOrdersException
import com.foodsoul.domain.exception.ReferralCodeNotFountException
import com.foodsoul.domain.exception.ReferralCodeRegistrationException
import com.foodsoul.domain.exception.SessionException
import com.foodsoul.domain.exception.WrongCaptchaException
import api.request.AuthCommand
import databinding.LoginBinding
import di.AppComponent
import dialog.addCancelButton
import app.geo.attachKeyboard
import app.navigation.Screens
import app.order.AuthParamsBuilder
import app.prefs.UserPreferences
import network.RequestBuilder
import ru.foodsoul.c7802.R
import app.android.ext.ResourceUtils
import app.android.ext.showDialog
import app.main.dialog.ErrorHandler

class LoginFragment : BaseFragment() {

    private var _binding: LoginBinding? = null

    /**
     * Valid only between onCreateView and onDestroyView; the !! makes any access outside that
     * window throw.
     */
    private val binding: LoginBinding
        get() = _binding!!

    override fun inject(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = LoginBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Drops the reference to the destroyed view tree so the fragment does not keep it alive.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        attachKeyboard(this)

        with(binding) {
            setupToolbar(loginToolbar)

            // Each submission of the form starts a new request.
            loginView.setOnAuthListener { auth -> requestAuthCode(auth) }
        }
    }

    private fun requestAuthCode(auth: AuthDto) {
        val params = AuthParamsBuilder.buildSignInParams(auth)

        val command = AuthCommand(params)

        val request = RequestBuilder<AuthResponse>().apply {
            setProgressView(binding.loginView)
            onError { throwable -> handleAuthError(auth, throwable) }
            onSuccess { response ->
                sessionRetried = false
                if (response.auth?.isSmsSend() == true || response.auth?.isCallWaiting() == true) {
                    // Call waiting is checked first, so if both flags are true the type is CALL,
                    // not SMS.
                    val type = if (response.auth?.isCallWaiting() == true) {
                        AuthType.CALL
                    } else {
                        AuthType.SMS
                    }
                    showAuthState(auth, null, AuthState.PIN, type)
                } else {
                    // Any other response, including one with a null auth, closes this screen.
                    ResourceUtils.router().back()
                }
            }
        }

        controller.execute(command, request)
    }

    // The session is reset and the request repeated only once until a request succeeds
    private var sessionRetried = false

    private fun handleAuthError(auth: AuthDto, throwable: Throwable) {
        when (throwable) {
            is DeviceBlockedException -> {
                val message = String.format(
                    ResourceUtils.getString(R.string.error_user_blocked),
                    throwable.details()
                )
                showDialog(message) {
                    addCancelButton { }
                }
            }
            is NoInternetException -> {
                showDialog(R.string.error_loading) {
                    addCancelButton { }
                }
            }
            is ClientFieldsException -> {
                // The field error goes to the auth-code screen in SIGN_UP state, always with the
                // CALL type.
                showAuthState(auth, throwable.fieldError(), AuthState.SIGN_UP, AuthType.CALL)
            }
            is InitCaptchaException,
            is WrongCaptchaException -> {
                // The first captcha error only reveals the captcha; a later one while it is
                // visible reloads it and shows an error dialog.
                if (binding.loginView.isCaptchaVisible()) {
                    binding.loginView.reloadCaptcha()
                    showDialog(R.string.general_error_captcha) {
                        addCancelButton { }
                    }
                } else {
                    binding.loginView.showCaptcha()
                }
            }
            is SessionException -> {
                // Once set, further session errors fall through with no action until a successful
                // response clears the flag.
                if (!sessionRetried) {
                    sessionRetried = true
                    retryAuthSession(auth)
                }
            }
            is ReferralCodeNotFountException -> {
                showDialog(R.string.auth_error_referral_code) {
                    addCancelButton { }
                }
            }
            is ReferralCodeHaveOrdersException -> {
                showDialog(R.string.auth_error_referral_code_registration) {
                    addCancelButton { }
                }
            }
            is ReferralCodeRegistrationException -> {
                showDialog(R.string.auth_error_referral_code_already_use_registration) {
                    addCancelButton { }
                }
            }
            is LimitIntervalException -> {
                // Uses the exception's own message as the dialog text.
                showDialog(throwable.message) {
                    addCancelButton { }
                }
            }
            else -> ErrorHandler().handleError(throwable)
        }
    }

    private fun retryAuthSession(auth: AuthDto) {
        // The stored session is set to null before the same auth data is sent again.
        UserPreferences.saveSession(null)
        requestAuthCode(auth)
    }

    private fun showAuthState(auth: AuthDto, errorField: FieldError?, authState: AuthState, authType: AuthType) {
        // Read before resetForm runs, so the auth-code screen is told whether a captcha was on the
        // form.
        val captchaVisible = binding.loginView.isCaptchaVisible()

        ResourceUtils.router().navigate(Screens.authCode(auth, errorField, authState, authType, captchaVisible), false)

        // The form is cleared after navigating, so returning to this screen shows empty fields.
        binding.loginView.resetForm()
    }

    companion object {

        fun create(): LoginFragment {
            return LoginFragment()
        }
    }
}
