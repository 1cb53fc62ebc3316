/*
 * Shows a web view that runs either a card payment page for an order or a Google Pay 3-D Secure
 * step. The factory methods put the payment data in the fragment arguments. onViewCreated reads
 * the payment type from those arguments, leaves at once when neither kind is present, and
 * otherwise starts the matching load. An inner listener shows progress and reports success or
 * failure under one result key with the order id, then leaves the screen. isReady steps back
 * through the web view history, and onDestroyView detaches the listener.
 */
package webpayment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.feedback3.ReadyChecker
import base.InjectingFragment
import com.foodsoul.data.dto.payment.ThreeDSecure
import com.foodsoul.data.dto.payment.UrlBack
import com.foodsoul.presentation.base.view.PrimaryProgressBarView
import com.foodsoul.presentation.base.view.toolbar.FSToolbar
import com.foodsoul.presentation.feature.webpayment.view.FoodSoulWebView
import di.AppComponent
import dialog.addButtonRes
import dialog.addCancelButton
import app.android.ext.ResourceUtils
import app.android.ext.setGone
import app.android.ext.setVisibleWhen
import app.android.ext.showDialog
import app.geo.attachKeyboard
import app.navigation.sendResult
import app.prefs.LocationPrefs
import ru.foodsoul.c7802.R

class WebPaymentFragment : InjectingFragment(), ReadyChecker {

    private var toolbar: FSToolbar? = null
    private var webView: FoodSoulWebView? = null
    private var progressBar: PrimaryProgressBarView? = null
    /**
     * Created when a payment starts and set to null in onDestroyView.
     */
    private var listener: WebPaymentListener? = null

    // Null when the arguments carry neither card nor Google Pay payment data
    private val paymentType: WebPaymentType?
        get() {
            val arg = arguments ?: return null
            // Card needs both the URL and the return data. It is checked first, so arguments
            // holding card and Google Pay data count as card.
            if (arg.getString(EXTRA_URL) != null && arg.getSerializable(EXTRA_URL_BACK) != null) {
                return WebPaymentType.CARD
            } else if (arg.getParcelable<ThreeDSecure>(EXTRA_3DS_GP) != null) {
                return WebPaymentType.GOOGLE_PAY
            }
            return null
        }

    /**
     * Returns true only after moving the web view one page back. It returns false when there is no
     * view or no history.
     */
    override fun isReady(): Boolean {
        return if (webView != null && webView!!.canGoBack()) {
            webView!!.goBack()
            true
        } else {
            false
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_web_payment, container, false)
        toolbar = view?.findViewById(R.id.webPaymentToolbar)
        webView = view?.findViewById(R.id.webPaymentD3sView)
        progressBar = view?.findViewById(R.id.webPaymentProgressBar)
        return view
    }

    override fun onDestroyView() {
        // The listener is dropped from the field and from the web view before the view hierarchy
        // is torn down.
        listener = null
        webView?.setListener(null)
        super.onDestroyView()
    }

    override fun injectDependencies(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    private fun startCardPayment() {
        val args = arguments ?: return
        val url = args.getString(EXTRA_URL) ?: return
        // A value of another type makes the safe cast return null, and the method returns without
        // loading.
        val urlBack = args.getSerializable(EXTRA_URL_BACK) as? UrlBack ?: return
        listener = WebPaymentListener()
        // listener was assigned on the line above, so the !! cannot fail.
        webView?.load(url, urlBack, listener!!)
    }

    private fun startGooglePayPayment() {
        val threeDSecure = arguments?.getParcelable<ThreeDSecure?>(EXTRA_3DS_GP) ?: return
        listener = WebPaymentListener()
        webView?.loadGooglePay(threeDSecure, listener!!)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The local copy reads the arguments once and lets the when below cover both types without
        // a null branch.
        val paymentType = paymentType
        if (paymentType == null) {
            // Arguments from neither factory method leave the screen without loading anything.
            ResourceUtils.getRouter().exit()
            return
        }
        attachKeyboard(this)
        toolbar?.setNavigationClickListener { ResourceUtils.getRouter().exit() }
        when (paymentType) {
            WebPaymentType.CARD -> startCardPayment()
            WebPaymentType.GOOGLE_PAY -> startGooglePayPayment()
        }
    }

    /**
     * orderId is null for Google Pay payments, because only newInstance stores EXTRA_ORDER_ID.
     */
    data class Result(val success: Boolean, val orderId: String?)

    companion object {

        private const val EXTRA_ORDER_ID = "EXTRA_ORDER_ID"
        private const val EXTRA_URL = "EXTRA_URL"
        private const val EXTRA_URL_BACK = "EXTRA_URL_BACK"
        private const val EXTRA_3DS_GP = "EXTRA_3DS_GP"
        private const val RESULT_PAYMENT = "RESULT_PAYMENT"

        fun newInstance(orderId: String, urlBack: UrlBack): WebPaymentFragment {
            // Plain concatenation with no separator added. For order 42 this gives the apiUrl
            // followed by payments/?order_id=42.
            val url: String = LocationPrefs.instance.apiUrl + "payments/?order_id=" + orderId

            val args = Bundle()
            args.putString(EXTRA_ORDER_ID, orderId)
            args.putString(EXTRA_URL, url)
            args.putSerializable(EXTRA_URL_BACK, urlBack)

            val fragment = WebPaymentFragment()
            fragment.arguments = args
            return fragment
        }

        /**
         * Carries only the 3-D Secure data, with no URL or order id.
         */
        fun newGooglePayInstance(threeDSecure: ThreeDSecure): WebPaymentFragment {
            val args = Bundle()
            args.putParcelable(EXTRA_3DS_GP, threeDSecure)

            val fragment = WebPaymentFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private enum class WebPaymentType {
        GOOGLE_PAY,
        CARD
    }

    private inner class WebPaymentListener : FoodSoulWebView.Listener {

        override fun onProgressChanged(progress: Int) {
            // The bar shows only for 1 to 99. At 0 and at 100 it is hidden.
            progressBar?.setVisibleWhen(progress in 1..99)
        }

        override fun onPaymentSuccess() {
            // The result is sent before the router exits. The listener is detached from the web
            // view afterwards.
            sendResult(RESULT_PAYMENT, Result(true, arguments?.getString(EXTRA_ORDER_ID)))
            ResourceUtils.getRouter().exit()
            webView?.setListener(null)
        }

        override fun onPaymentFailure() {
            sendResult(RESULT_PAYMENT, Result(false, arguments?.getString(EXTRA_ORDER_ID)))
            ResourceUtils.getRouter().exit()
            webView?.setListener(null)
        }

        override fun onLoadingFinished() {
            progressBar?.setGone()
        }

        override fun onOpenExternalApp(intent: Intent) {
            // Asks the user before starting another app. Cancel just closes the dialog.
            showDialog(
                titleId = R.string.payment_open_another_app
            ) {
                addButtonRes(R.string.about_social_open) {
                    startActivity(intent)
                }
                addCancelButton { }
            }
        }
    }
}
