package analytics

import android.app.Activity
import android.app.Application
import analytics2.AnalyticsTracker
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.Tracker
import events.AnalyticsEvent
import j7.c_2
import j7.e_2

class GoogleAnalyticsTracker : AnalyticsTracker {

    private lateinit var tracker: Tracker

    override fun init(application: Application) {
        val analytics = GoogleAnalytics.getInstance(application)

        val key = "UA-00000000-0"
        tracker = analytics.newTracker(key)
        tracker.b(true)
    }

    override fun trackScreen(screenName: String, activity: Activity) {
        tracker.setScreenName(screenName)
        tracker.send(e_2().a())
    }

    override fun trackEvent(event: AnalyticsEvent) {
        tracker.send(
            c_2()
                .d(event.category)
                .c(event.action)
                .e(event.label)
                .a()
        )
    }

    override fun onScreenPaused(screenName: String, activity: Activity) {
        // for not support
    }
}
