package app.analytics

import analytics.AnalyticsEvent
import com.foodsoul.domain.App

/** Reports the app's user events (reviews sent, requests without internet) to the analytics trackers. */
object Analytics {

    fun trackNoInternet() = event("network", "no_internet")

    fun onSendStart() = event("feedback", "send_start")

    fun onSendError() = event("feedback", "send_error")

    fun onSendSuccess() = event("feedback", "send_success")

    /** Sends one event to every tracker of the app. */
    fun event(category: String, action: String, label: String? = null) {
        val event = AnalyticsEvent(category, action, label)
        App.instance.analyticsTrackers.forEach { it.trackEvent(event) }
    }
}
