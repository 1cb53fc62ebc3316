package com.yandex.metrica.impl.ob

/** Stand-in for AppMetrica's billing update policy (Yandex Metrica is not served here). */
interface UpdatePolicy
