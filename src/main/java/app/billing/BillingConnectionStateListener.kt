package app.billing

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.yandex.metrica.impl.ob.BillingConfig

/**
 * Watches the billing connection that [BillingConnectionManager] opens for the purchase monitor: the app
 * sells nothing, so once the connection is set up there is nothing to ask and it is closed again.
 */
class BillingConnectionStateListener(
    private val config: BillingConfig,
    private val client: BillingClient,
    private val utils: BillingConnectionManager
) : BillingClientStateListener {

    /**
     * The connection is closed whatever the result code, success or failure.
     */
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        client.endConnection()
    }

    /**
     * No reconnect is tried on a disconnect.
     */
    override fun onBillingServiceDisconnected() {}
}
