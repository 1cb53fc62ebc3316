/*
 * Holds a BillingClient, a Handler that defaults to the main looper, and an insertion-ordered set
 * of listeners.
 */
package app.billing

import android.os.Handler
import android.os.Looper
import com.android.billingclient.api.BillingClient

class BillingController @JvmOverloads constructor(
        private val billingClient: BillingClient,
        private val mainHandler: Handler = Handler(Looper.getMainLooper())
) {

    private val listeners: MutableSet<Any> = LinkedHashSet()

}
