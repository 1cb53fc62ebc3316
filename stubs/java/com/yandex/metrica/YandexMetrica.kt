// Stand-in for Yandex AppMetrica (com.yandex.metrica), which is not served here: no event leaves the app.
package com.yandex.metrica

import android.app.Activity
import android.app.Application
import android.content.Context
import android.util.Log

/** Stand-in for YandexMetrica: what the app reports goes to the log only. */
object YandexMetrica {

    private const val TAG = "YandexMetrica"

    @JvmStatic
    fun activate(context: Context, config: YandexMetricaConfig) {
        Log.d(TAG, "activate ${config.apiKey}")
    }

    @JvmStatic
    fun setLocationTracking(enabled: Boolean) {
        Log.d(TAG, "location tracking: $enabled")
    }

    @JvmStatic
    fun enableActivityAutoTracking(application: Application) {
        Log.d(TAG, "activity auto tracking")
    }

    @JvmStatic
    fun reportEvent(eventName: String) {
        Log.d(TAG, "event $eventName")
    }

    @JvmStatic
    fun pauseSession(activity: Activity?) {
        Log.d(TAG, "pause ${activity?.localClassName}")
    }

    @JvmStatic
    fun resumeSession(activity: Activity?) {
        Log.d(TAG, "resume ${activity?.localClassName}")
    }
}
