/*
 * Sends Google Analytics screen views and events through a tracker created in init. The key comes
 * from the saved analytics settings, or from a string resource when that is null or empty. If
 * neither yields a key, the tracker stays null and every track call does nothing.
 */
package analytics

import android.app.Activity
import android.app.Application
import analytics2.AnalyticsTracker
import app.android.ext.ResourceUtils
import app.prefs.SettingsPreferences
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.Tracker

class GoogleAnalyticsSettingsTracker : AnalyticsTracker {

    private var tracker: Tracker? = null

    override fun init(application: Application) {

        var key = SettingsPreferences.instance.analyticsSettings?.googleKey
        // Both a null settings object and an empty googleKey fall through to the resource.
        if (key.isNullOrEmpty()) {
            key = ResourceUtils.getString("google_analytics_key")
        }

        val analytics = GoogleAnalytics.getInstance(application)
        // With an empty key no tracker is made, so the later safe calls send nothing.
        if (key.isNotEmpty()) {
            tracker = analytics.newTracker(key)
            tracker?.enableExceptionReporting(true)
        }
    }

    /**
     * Sets the screen name on the tracker first so the screen-view hit carries it.
     */
    override fun trackScreen(screenName: String, activity: Activity) {
        tracker?.setScreenName(screenName)
        tracker?.send(HitBuilders.ScreenViewBuilder().build())
    }

    override fun trackEvent(event: AnalyticsEvent) {
        tracker?.send(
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
