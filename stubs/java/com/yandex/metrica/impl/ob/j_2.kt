package com.yandex.metrica.impl.ob

import java.util.concurrent.Executor

/** Stand-in for AppMetrica's billing utils provider (Yandex Metrica is not served here). */
interface j_2 {
    fun a(): Executor

    fun c(): Executor

    fun d(): m_2

    fun e(): l_2

    fun f(): o_2
}
