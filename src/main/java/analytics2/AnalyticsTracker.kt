package analytics2

import analytics.AnalyticsEvent
import android.app.Activity
import android.app.Application

/** An analytics service the app reports to: set up once, then told of shown and paused screens and of events. */
interface AnalyticsTracker {

    fun init(application: Application)

    fun trackScreen(screenName: String, activity: Activity)

    fun trackEvent(event: AnalyticsEvent)

    fun onScreenPaused(screenName: String, activity: Activity)
}
