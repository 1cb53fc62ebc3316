// Stand-in for Google Pay (com.google.android.gms.wallet), which is not served here: no payment sheet can be
// shown, so a Google Pay payment is never made and the order stays unpaid.
package app.payment

import android.app.Activity
import com.crashlytics.CrashlyticsManager

/** Starts a Google Pay payment of an order; here Google Pay cannot be had and the answer is always "unpaid". */
object PaymentGateway {

    /** Would open the Google Pay sheet (result to [requestCode]); returns whether a payment was started: never. */
    fun startGatewayPayment(
        context: Activity,
        country: String,
        merchantId: String,
        gateway: String,
        requestCode: Int,
        orderId: String,
    ): Boolean {
        CrashlyticsManager.logMessage("Google Pay is not available: order $orderId stays unpaid")
        return false
    }
}
