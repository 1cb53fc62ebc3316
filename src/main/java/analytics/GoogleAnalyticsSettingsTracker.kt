package analytics

import android.app.Activity
import android.app.Application
import analytics2.AnalyticsTracker
import app.android.ext.ResourceUtils
import app.prefs.SettingsPreferences
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.Tracker
import events.AnalyticsEvent
import j7.c_2
import j7.e_2

class GoogleAnalyticsSettingsTracker : AnalyticsTracker {

    private var tracker: Tracker? = null

    override fun init(application: Application) {

        var key = SettingsPreferences.instance.analyticsSettings?.googleKey
        if (key.isNullOrEmpty()) {
            key = ResourceUtils.getString("google_analytics_key")
        }

        val analytics = GoogleAnalytics.getInstance(application)
        if (key.isNotEmpty()) {
            tracker = analytics.newTracker(key)
            tracker?.b(true)
        }
    }

    override fun trackScreen(screenName: String, activity: Activity) {
        tracker?.setScreenName(screenName)
        tracker?.send(e_2().a())
    }

    override fun trackEvent(event: AnalyticsEvent) {
        tracker?.send(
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
