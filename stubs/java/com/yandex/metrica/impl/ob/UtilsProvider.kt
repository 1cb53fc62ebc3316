package com.yandex.metrica.impl.ob

import java.util.concurrent.Executor

/** Stand-in for AppMetrica's billing utils provider (Yandex Metrica is not served here). */
interface UtilsProvider {
    fun getWorkerExecutor(): Executor

    fun getUiExecutor(): Executor

    fun getBillingInfoSender(): BillingInfoSender

    fun getBillingInfoManager(): BillingInfoManager

    fun getUpdatePolicy(): UpdatePolicy
}
