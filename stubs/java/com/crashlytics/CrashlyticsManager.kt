package com.crashlytics

import android.util.Log

/**
 * Stand-in for the Crashlytics crash reporter, which cannot run here: what the app reports goes to
 * the log instead of a crash-reporting service.
 */
object CrashlyticsManager {

    private const val TAG = "Crashlytics"

    fun logThrowable(throwable: Throwable?) {
        Log.w(TAG, throwable?.message, throwable)
    }

    fun logMessage(message: String?) {
        Log.i(TAG, message.orEmpty())
    }
}
