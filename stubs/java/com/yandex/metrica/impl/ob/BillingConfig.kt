package com.yandex.metrica.impl.ob

/** Stand-in for AppMetrica's billing configuration (Yandex Metrica is not served here); the app only passes it on. */
interface BillingConfig
