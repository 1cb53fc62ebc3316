package com.yandex.metrica.impl.ob

/** Stand-in for AppMetrica's billing info storage (Yandex Metrica is not served here). */
interface BillingInfoStorage
