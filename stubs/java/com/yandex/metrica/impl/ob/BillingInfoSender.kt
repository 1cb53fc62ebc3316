package com.yandex.metrica.impl.ob

/** Stand-in for AppMetrica's billing info sender (Yandex Metrica is not served here). */
interface BillingInfoSender
