package com.yandex.metrica.impl.ob

/** Stand-in for AppMetrica's billing monitor (Yandex Metrica is not served here): session resumed, config changed. */
interface BillingMonitor {
    fun onSessionResumed()

    fun onBillingConfigChanged(config: BillingConfig?)
}
