// Stand-in for Google Analytics (play-services-analytics), which is not served here: no hit leaves the app.
package com.google.android.gms.analytics

import android.content.Context

/** Stand-in for GoogleAnalytics: hands out trackers that only write their hits to the log. */
class GoogleAnalytics private constructor() {

    fun newTracker(trackingId: String): Tracker = Tracker(trackingId)

    companion object {

        @JvmStatic
        fun getInstance(context: Context): GoogleAnalytics = GoogleAnalytics()
    }
}
