// Stand-in for Google Analytics (play-services-analytics), which is not served here: no hit leaves the app.
package com.google.android.gms.analytics

import android.util.Log

/** Stand-in for the Google Analytics Tracker: each hit it is given goes to the log only. */
class Tracker internal constructor(private val trackingId: String) {

    private var screenName: String? = null

    fun setScreenName(screenName: String?) {
        this.screenName = screenName
    }

    fun enableExceptionReporting(enable: Boolean) {
        Log.d(TAG, "$trackingId exception reporting: $enable")
    }

    fun send(params: Map<String, String>) {
        Log.d(TAG, "$trackingId screen=$screenName hit=$params")
    }

    private companion object {
        const val TAG = "GoogleAnalytics"
    }
}
