package com.yandex.metrica.impl.ob

/** Stand-in for AppMetrica's billing info manager (Yandex Metrica is not served here). */
interface BillingInfoManager
