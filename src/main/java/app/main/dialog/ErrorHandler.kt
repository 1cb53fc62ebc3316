/*
 * Turns a thrown error into an attention dialog on the current MainActivity. handleError logs
 * every throwable to CrashlyticsManager, then takes the first matching branch of a when over
 * exception types. Each branch builds a message from a string resource or from the exception's own
 * fields. It passes that message to showMessage or showStringResMessage with an action to run on
 * dismiss, which mostly closes all screens through navigator or reopens the main screen. Helpers
 * return early, showing nothing, when no MainActivity is current, and errors that match no branch
 * are only logged.
 */
package app.main.dialog

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.annotation.StringRes
import app.android.ext.getString
import app.android.ext.navigator
import app.android.ext.showAttentionDialog
import app.android.ext.showAttentionMessage
import app.android.ext.showAttentionResDialog
import app.android.ext.showAttentionText
import app.basket.CartManager
import app.prefs.LocationPrefs
import app.prefs.UserPreferences
import com.crashlytics.CrashlyticsManager
import com.foodsoul.domain.App
import com.foodsoul.domain.exception.CartNotArrayException
import com.foodsoul.domain.exception.ChainNotWorkException
import com.foodsoul.domain.exception.ClientNoFoundException
import com.foodsoul.domain.exception.DebugErrorException
import com.foodsoul.domain.exception.DeprecatedApiException
import com.foodsoul.domain.exception.DeviceBlockedException
import com.foodsoul.domain.exception.DistrictsNotWorkException
import com.foodsoul.domain.exception.EmptyFoodException
import com.foodsoul.domain.exception.FindItemException
import com.foodsoul.domain.exception.FindLocationException
import com.foodsoul.domain.exception.FindOrderInLastDaysException
import com.foodsoul.domain.exception.FoodNotStockException
import com.foodsoul.domain.exception.IncorrectPhoneException
import com.foodsoul.domain.exception.InfoDeliveryException
import com.foodsoul.domain.exception.LimitConnectionsException
import com.foodsoul.domain.exception.LimitIntervalException
import com.foodsoul.domain.exception.PickupsNotWorkException
import com.foodsoul.domain.exception.ServerException
import com.foodsoul.domain.exception.SessionNotFountException
import com.foodsoul.domain.exception.UnknownException
import com.foodsoul.domain.exception.WorkTimeException
import com.foodsoul.domain.exception.WrongCaptchaException
import com.foodsoul.presentation.feature.main.activity.MainActivity
import dialog.UpdateDialog
import dialog.addButtonRes
import dialog.addOkButton
import javax.inject.Inject
import ru.foodsoul.c7802.R

class ErrorHandler {
	// Closes the current activity when a blocking dialog is dismissed
	internal val closeActivity: (Context) -> Unit = ActivityFinishAction()

	/**
	 * Set by the init block's inject call during construction; read only to clear the cart when a
	 * CartNotArrayException is handled.
	 */
	@Inject
	lateinit var basket: CartManager

	/**
	 * Fixed at false and passed as the cancelable flag to most of the attention dialogs below.
	 */
	private val isCancelable: Boolean
		get() = false

	private fun showDebugError(throwable: DebugErrorException) {
		// The exception message fills the placeholder in the debug resource; dismissing runs
		// navigator.closeAll.
		val message = String.format(getString(R.string.error_debug), throwable.message)
		showMessage(message, DebugErrorDismissAction())
	}

	private fun showFindItemError(throwable: FindItemException) {
		// The loading indicator is hidden before the dialog is shown; with no current activity the
		// method returns and nothing is hidden or shown.
		val activity = MainActivity.current() ?: return
		activity.controller.hideLoading()
		val message = String.format(getString(R.string.error_find_item), throwable.message)
		showMessage(message, FindItemAction())
	}

	private fun showInfoDeliveryError() {
		val activity = MainActivity.current() ?: return
		val prefs = LocationPrefs.instance
		val branchId = prefs.branchId
		val districtId = prefs.districtId
		// Branch and district ids come from the stored location prefs, not from the exception. The
		// controller stack is cleared before the dialog appears, and dismissing reopens the main
		// screen.
		val message = String.format(getString(R.string.error_info_delivery), branchId, districtId)
		activity.controller.clearStack()
		showMessage(message, InfoDeliveryAction())
	}

	private fun showFoodNotStockError(throwable: FoodNotStockException) {
		val activity = MainActivity.current() ?: return
		activity.controller.hideLoading()
		// Arguments go to the resource placeholders in this order: item name, count, need. For
		// example, name "Soup", count 2, need 5 fill the first, second and third placeholders.
		val message = String.format(
			getString(R.string.server_error_need_count),
			throwable.name, throwable.count, throwable.need
		)
		showMessage(message, FoodNotStockAction())
	}

	private fun showUnknownError(throwable: UnknownException) {
		val message = String.format(getString(R.string.error_unknown), throwable.message)
		showMessage(message, UnknownErrorAction())
	}

	private fun showUserBlockedError(stringId: String?, phone: String?) {
		val activity = MainActivity.current() ?: return
		// A missing or non-numeric id becomes -1: "42" gives 42, "abc" or null gives -1. With -1
		// or an empty phone, only a Close button is offered; otherwise Call and Close are both
		// offered.
		val id = stringId?.toIntOrNull() ?: -1
		val message = String.format(getString(R.string.error_user_blocked), id)
		if (id == -1 || phone.isNullOrEmpty()) activity.showAttentionMessage(message) { dialog ->
			dialog.addButtonRes(R.string.general_close) {
				closeActivity(
					activity
				)
			}
		} else activity.showAttentionMessage(
			message, isCancelable
		) { dialog ->
			dialog.addButtonRes(R.string.general_call, null, false) {
				try {
					// The phone is opened as a tel: URI. If no app handles it,
					// ActivityNotFoundException is caught, a second dialog is shown and the error
					// is logged, while the blocked dialog stays.
					val callIntent = Intent(Intent.ACTION_VIEW)
					callIntent.data = Uri.parse("tel:$phone")
					activity.startActivity(callIntent)
				} catch (error: ActivityNotFoundException) {
					activity.showAttentionResDialog(
						R.string.error_not_call_applications
					) { d ->
						d.addOkButton {}
					}
					CrashlyticsManager.logThrowable(error)
				}

			}
			// Close finishes the current activity, so the user cannot continue past a blocked
			// device.
			dialog.addButtonRes(R.string.general_close) {
				closeActivity(
					activity
				)
			}
		}
	}

	private fun showMessage(message: String?, closeConsumer: ((Context) -> Unit)?) {
		// A null or empty message shows nothing, so a ServerException without a message is only
		// logged.
		if (message.isNullOrEmpty()) return
		val activity = MainActivity.current() ?: return
		activity.showAttentionText(
			message,
			isCancelable,
			DialogActionLambda(closeConsumer, activity)
		)
	}

	private fun showStringResMessage(@StringRes stringResId: Int, closeConsumer: ((Context) -> Unit)?) {
		val activity = MainActivity.current() ?: return
		// No dialog is shown on a destroyed or finishing activity, so the dismiss action never
		// runs in that case.
		if (!activity.isDestroyed && !activity.isFinishing) activity.showAttentionDialog(
			stringResId, isCancelable,
			DialogActionLambda(closeConsumer, activity)
		)
	}

	private fun showApiNotSupportedError() {
		val activity = MainActivity.current() ?: return
		UpdateDialog(activity, R.string.error_not_support_api, true).show()
	}

	/**
	 * Branches are tested top to bottom and only the first match runs, so where one exception type
	 * extends another, the order decides the dialog. Logging happens before any branch, including
	 * for clearSession and unmatched errors.
	 */
	fun handleError(error: Throwable) {
		val isDebugError = error is DebugErrorException
		CrashlyticsManager.logThrowable(error)
		when {
			error is DeviceBlockedException -> showUserBlockedError(
				error.userId, error.phone
			)
			error is ChainNotWorkException -> showStringResMessage(
				R.string.error_firm_off,
				FirmOffAction()
			)
			isDebugError -> showDebugError(error as DebugErrorException)
			error is DeprecatedApiException -> showApiNotSupportedError()
			error is FindItemException -> showFindItemError(error)
			error is FindLocationException -> showStringResMessage(
				R.string.error_find_district_branch,
				FindBranchAction()
			)
			error is ClientNoFoundException -> showStringResMessage(
				R.string.error_find_client,
				FindClientAction()
			)
			error is InfoDeliveryException -> showInfoDeliveryError()
			// The dismiss lambda clears the cart; basket has already been injected by the time
			// this runs.
			error is CartNotArrayException -> showStringResMessage(R.string.error_cart_not_array) {
				basket.clear()
			}
			error is WorkTimeException -> showStringResMessage(
				R.string.error_work_time,
				WorkTimeAction()
			)
			error is LimitConnectionsException -> showStringResMessage(
				R.string.error_limit_connections,
				LimitConnectionsAction()
			)
			// Uses the exception's own text with no dismiss action, so closing the dialog leaves
			// navigation as it is.
			error is LimitIntervalException -> showMessage(error.message, null)
			error is UnknownException -> showUnknownError(error)
			error is FindOrderInLastDaysException -> showStringResMessage(
				R.string.error_find_order_in_last_days,
				null
			)
			error is FoodNotStockException -> showFoodNotStockError(error)
			error is EmptyFoodException -> showStringResMessage(
				R.string.error_empty_foods,
				EmptyFoodAction()
			)
			error is IncorrectPhoneException -> showStringResMessage(
				R.string.error_incorrect_phone,
				null
			)
			error is WrongCaptchaException -> showStringResMessage(R.string.general_error_captcha, null)
			// A missing session is handled silently by dropping the stored session; no dialog
			// appears.
			error is SessionNotFountException -> clearSession()
			error is ServerException -> showMessage(error.message, null)
			// The message dialog is requested first and the not-work screen is opened right after.
			// With no current activity, the return leaves handleError and neither step happens.
			error is PickupsNotWorkException || error is DistrictsNotWorkException -> {
				showMessage(error.message, NotWorkAction())
				val activity = MainActivity.current() ?: return
				activity.showNotWorkScreen()
			}
		}
	}

	private fun clearSession() {
		// Saving null removes the stored session.
		UserPreferences.instance.saveSession(null)
	}

	/**
	 * Dismiss action for unknown errors; it ignores its Context argument and closes all screens
	 * through navigator, as most of the actions below do.
	 */
	class UnknownErrorAction internal constructor() : Function1<Context, Unit> {
		override fun invoke(it: Context) {
			navigator.closeAll()
		}
	}

	class FoodNotStockAction internal constructor() : Function1<Context, Unit> {
		override fun invoke(it: Context) {
			navigator.closeAll()
		}
	}

	/**
	 * Reopens the main screen with the Context handed over by the dialog instead of closing
	 * screens.
	 */
	class InfoDeliveryAction internal constructor() : Function1<Context, Unit> {
		override fun invoke(it: Context) {
			MainActivity.openMain(it)
		}
	}

	class FindItemAction internal constructor() : Function1<Context, Unit> {
		override fun invoke(it: Context) {
			navigator.closeAll()
		}
	}

	class NotWorkAction internal constructor() : Function1<Context, Unit> {
		override fun invoke(it: Context) {
			navigator.closeAll()
		}
	}

	class EmptyFoodAction internal constructor() : Function1<Context, Unit> {
		override fun invoke(it: Context) {
			navigator.closeAll()
		}
	}

	class LimitConnectionsAction internal constructor() : Function1<Context, Unit> {
		override fun invoke(it: Context) {
			navigator.closeAll()
		}
	}

	class WorkTimeAction internal constructor() : Function1<Context, Unit> {
		override fun invoke(it: Context) {
			navigator.closeAll()
		}
	}

	class FindClientAction internal constructor() : Function1<Context, Unit> {
		override fun invoke(it: Context) {
			navigator.closeAll()
		}
	}

	class FindBranchAction internal constructor() : Function1<Context, Unit> {
		override fun invoke(it: Context) {
			MainActivity.openMain(it)
		}
	}

	class FirmOffAction internal constructor() : Function1<Context, Unit> {
		override fun invoke(it: Context) {
			// Clears the controller stack only when a MainActivity is current, then always opens
			// the main screen with the given Context.
			val controller = MainActivity.current()?.controller
			if (controller != null) controller.clearStack()
			MainActivity.openMain(it)
		}
	}

	class DebugErrorDismissAction internal constructor() : Function1<Context, Unit> {
		override fun invoke(it: Context) {
			navigator.closeAll()
		}
	}

	class ActivityFinishAction : Function1<Context, Unit> {
		override fun invoke(it: Context) {
			// Acts on the current MainActivity rather than the Context argument; when none is
			// current, nothing happens.
			MainActivity.current()?.finish()
		}
	}

	init {
		// Runs during construction, after closeActivity is set, so basket is injected before any
		// handleError call can reach it.
		App.instance.appComponent.inject(this)
	}
}
