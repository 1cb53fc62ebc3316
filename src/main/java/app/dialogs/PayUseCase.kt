package app.dialogs

import android.content.Context
import api.request.CheckWebOrderCommand
import app.android.ext.ResourceUtils
import app.session.FoodSoulController
import com.foodsoul.data.dto.payment.ThreeDSecure
import com.foodsoul.data.ws.response.SendOrderResponse
import com.foodsoul.data.ws.response.SendWebOrderResponse
import com.foodsoul.domain.exception.NoInternetException
import com.foodsoul.presentation.feature.main.activity.MainActivity
import dialog.addButtonRes
import dialog.addCloseButton
import dialog.addOkButton
import network.RequestBuilderImpl
import ru.foodsoul.c7802.R
import app.android.ext.showDialog

/**
 * The end of an order: the dialogs after it is sent (placed, not sent, no internet) and the check of a
 * web payment with the server (CheckWebOrderCommand), told step by step to a [Callback].
 */
class PayUseCase(private val controller: FoodSoulController) {

    /** Steps of the check of a web payment. */
    interface Callback {
        fun onStarted()

        /** The check could not be made; [isSuccess] when the user asks to check again. */
        fun onResult(isSuccess: Boolean, orderId: String)

        fun onProgressHidden()

        /** The check ended: [isSuccess] when the order is paid. */
        fun onFinished(isSuccess: Boolean)

        /** The bank asks for a 3-D Secure page. */
        fun on3DSecure(threeDSecure: ThreeDSecure)

        fun onRetry()
    }

    /**
     * The current MainActivity; with none, every dialog here is skipped without notice.
     */
    private val context: Context?
        get() = MainActivity.current()

    /** No internet while sending: offers to send again. */
    fun showNoInternet(retry: () -> Unit) {
        context?.showDialog(title = ResourceUtils.getString(R.string.error_no_internet)) {
            addButtonRes(R.string.general_repeat) { retry() }
            // Closing does nothing more.
            addCloseButton { }
        }
    }

    fun showSendError() {
        context?.showDialog(title = ResourceUtils.getString(R.string.order_send_error)) { addOkButton { } }
    }

    /** The order is placed (paid, for a web order): the server's confirmation text or the app's own. */
    fun showResult(isWebPayment: Boolean, messageSettings: SendOrderResponse.MessageSettings?) {
        // The server's title wins. A null message shows the title alone.
        val title = messageSettings?.title ?: ResourceUtils.getString(
            if (isWebPayment) R.string.order_paid_title else R.string.order_success_title
        )
        context?.showDialog(title = title, message = messageSettings?.message) { addOkButton { } }
    }

    fun complete(isSuccess: Boolean, messageSettings: SendOrderResponse.MessageSettings?) {
        // A failed payment shows "not paid" with no pay-again button.
        if (isSuccess) showResult(true, messageSettings) else showNotPaid(null)
    }

    /** The payment did not go through: offers to pay again with [payAgain]. */
    fun offerPayAgain(payAgain: () -> Unit) = showNotPaid(payAgain)

    /** Asks the server whether web order [orderId] is paid and shows the answer. */
    fun checkPayment(tag: String, orderId: String, callback: Callback) {
        val builder = RequestBuilderImpl<SendWebOrderResponse>()
        builder.onStart { callback.onStarted() }
        builder.onSuccess { response ->
            callback.onFinished(response.isSuccess)
            complete(response.isSuccess, null)
        }
        builder.onError { error ->
            callback.onProgressHidden()
            if (error is NoInternetException) {
                // No internet: a dialog offers a retry. On retry, onRetry then onResult(true) are
                // called. Other errors call onResult(false) at once.
                showNoInternet {
                    callback.onRetry()
                    callback.onResult(true, orderId)
                }
            } else {
                callback.onResult(false, orderId)
            }
        }
        controller.execute(CheckWebOrderCommand(orderId), builder, false)
    }

    private fun showNotPaid(payAgain: (() -> Unit)?) {
        context?.showDialog(title = ResourceUtils.getString(R.string.order_not_paid)) {
            // The pay button is only offered when payAgain is given.
            if (payAgain != null) addButtonRes(R.string.order_pay) { payAgain() }
            addCloseButton { }
        }
    }
}
