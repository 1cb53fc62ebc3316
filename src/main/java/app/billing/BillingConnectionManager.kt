/*
 * Keeps the latest billing config and, on each session resume, opens a new Play Billing client
 * connection on the UI executor using that config. onBillingConfigChanged stores the config, and
 * onSessionResumed reads it, so no connection is attempted until a non-null config has been set.
 * The connection listener is given the config, the client and this manager, which exposes the
 * executors, sender, info manager and update policy it was built with.
 */
package app.billing

import android.content.Context
import androidx.annotation.WorkerThread
import app.concurrent.SafeRunnable
import com.android.billingclient.api.BillingClient
import com.yandex.metrica.impl.ob.BillingConfig
import com.yandex.metrica.impl.ob.BillingInfoManager
import com.yandex.metrica.impl.ob.BillingInfoSender
import com.yandex.metrica.impl.ob.BillingInfoStorage
import com.yandex.metrica.impl.ob.BillingMonitor
import com.yandex.metrica.impl.ob.UpdatePolicy
import com.yandex.metrica.impl.ob.UtilsProvider
import java.util.concurrent.Executor

class BillingConnectionManager(
    private val context: Context,
    private val workerExecutor: Executor,
    private val uiExecutor: Executor,
    billingInfoStorage: BillingInfoStorage,
    private val billingInfoSender: BillingInfoSender,
    private val billingInfoManager: BillingInfoManager,
    private val updatePolicy: UpdatePolicy
) : BillingMonitor, UtilsProvider {

    private var billingConfig: BillingConfig? = null

    @WorkerThread
    override fun onSessionResumed() {
        // The config is captured once here, so a config change after this point does not alter the
        // connection being opened.
        billingConfig?.let { config ->
            uiExecutor.execute(
                object : SafeRunnable() {
                    override fun runSafely() {
                        // Each resume builds a fresh client; purchase updates from it go to
                        // BillingUpdateListener.
                        val client = BillingClient.newBuilder(context)
                            .setListener(BillingUpdateListener())
                            .enablePendingPurchases().build()
                        // The qualified this is needed because a bare this here would be the
                        // SafeRunnable, not the manager.
                        client.startConnection(BillingConnectionStateListener(config, client, this@BillingConnectionManager))
                    }
                }
            )
        }
    }

    @Synchronized
    override fun onBillingConfigChanged(config: BillingConfig?) {
        // Passing null clears the config, so later resumes skip connecting.
        billingConfig = config
    }

    override fun getWorkerExecutor(): Executor {
        return workerExecutor
    }

    override fun getUiExecutor(): Executor {
        return uiExecutor
    }

    override fun getBillingInfoSender(): BillingInfoSender {
        return billingInfoSender
    }

    override fun getBillingInfoManager(): BillingInfoManager {
        return billingInfoManager
    }

    override fun getUpdatePolicy(): UpdatePolicy {
        return updatePolicy
    }
}
