/*
 * Sends Google Analytics screen views and events through a tracker built in init from a key fixed
 * in code.
 */
package analytics

import android.app.Activity
import android.app.Application
import analytics2.AnalyticsTracker
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.Tracker

class GoogleAnalyticsTracker : AnalyticsTracker {

    /**
     * Calling trackScreen or trackEvent before init throws UninitializedPropertyAccessException,
     * because lateinit is not yet set.
     */
    private lateinit var tracker: Tracker

    override fun init(application: Application) {
        val analytics = GoogleAnalytics.getInstance(application)

        val key = "UA-00000000-0"
        tracker = analytics.newTracker(key)
        // Crashes are reported through this tracker from init onward.
        tracker.enableExceptionReporting(true)
    }

    override fun trackScreen(screenName: String, activity: Activity) {
        tracker.setScreenName(screenName)
        tracker.send(HitBuilders.ScreenViewBuilder().build())
    }

    /**
     * Maps the event's category, action and label onto one event hit.
     */
    override fun trackEvent(event: AnalyticsEvent) {
        tracker.send(
            HitBuilders.EventBuilder()
                .setCategory(event.category)
                .setAction(event.action)
                .setLabel(event.label)
                .build()
        )
    }

    override fun onScreenPaused(screenName: String, activity: Activity) {
        // for not support
    }
}
