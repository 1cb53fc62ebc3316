/*
 * Purchase-update listener attached to each client built on session resume; it ignores every
 * result and purchase list.
 */
package app.billing

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener

class BillingUpdateListener: PurchasesUpdatedListener{
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        //no-op
    }
}
