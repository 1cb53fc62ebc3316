// Stand-in for Yandex AppMetrica (com.yandex.metrica), which is not served here: no event leaves the app.
package com.yandex.metrica

/** Stand-in for YandexMetricaConfig: only keeps the API key. */
class YandexMetricaConfig private constructor(val apiKey: String) {

    /** Builds the config for one API key. */
    class Builder internal constructor(private val apiKey: String) {

        fun build(): YandexMetricaConfig = YandexMetricaConfig(apiKey)
    }

    companion object {

        @JvmStatic
        fun newConfigBuilder(apiKey: String): Builder = Builder(apiKey)
    }
}
