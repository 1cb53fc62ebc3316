package app.billing

import android.content.Context
import androidx.annotation.WorkerThread
import app.concurrent.SafeRunnable
import com.android.billingclient.api.BillingClient
import com.yandex.metrica.impl.ob.i_2
import com.yandex.metrica.impl.ob.j_2
import com.yandex.metrica.impl.ob.k_2
import com.yandex.metrica.impl.ob.l_2
import com.yandex.metrica.impl.ob.m_2
import com.yandex.metrica.impl.ob.n_2
import com.yandex.metrica.impl.ob.o_2
import java.util.concurrent.Executor

class BillingConnectionManager(
    private val context: Context,
    private val workerExecutor: Executor,
    private val uiExecutor: Executor,
    billingInfoStorage: n_2,
    private val billingInfoSender: m_2,
    private val billingInfoManager: l_2,
    private val updatePolicy: o_2
) : k_2, j_2 {

    private var listener: i_2? = null

    @WorkerThread
    override fun b() {
        listener?.let { listenerFinal ->
            uiExecutor.execute(
                object : SafeRunnable() {
                    override fun runSafely() {
                        val client = BillingClient.newBuilder(context)
                            .setListener(BillingUpdateListener())
                            .enablePendingPurchases().build()
                        client.startConnection(BillingConnectionStateListener(listenerFinal, client, this@BillingConnectionManager))
                    }
                }
            )
        }
    }

    @Synchronized
    override fun a(newListener: i_2?) {
        listener = newListener
    }

    override fun a(): Executor {
        return workerExecutor
    }

    override fun c(): Executor {
        return uiExecutor
    }

    override fun d(): m_2 {
        return billingInfoSender
    }

    override fun e(): l_2 {
        return billingInfoManager
    }

    override fun f(): o_2 {
        return updatePolicy
    }
}
