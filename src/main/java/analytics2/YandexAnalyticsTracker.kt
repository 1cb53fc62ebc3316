/*
 * Reports app analytics to Yandex Metrica: init must run first to activate the SDK, then events
 * are sent by name alone and screen calls resume or pause the activity's session.
 */
package analytics2

import android.app.Activity
import android.app.Application
import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.YandexMetricaConfig
import analytics.AnalyticsEvent

class YandexAnalyticsTracker : AnalyticsTracker {
    override fun init(application: Application){
        val config = YandexMetricaConfig.newConfigBuilder("YOUR_YANDEX_METRICA_API_KEY")
        YandexMetrica.activate(application, config.build())
        YandexMetrica.setLocationTracking(false)
        YandexMetrica.enableActivityAutoTracking(application)
    }

    override fun trackEvent(event: AnalyticsEvent) {
        YandexMetrica.reportEvent(event.eventName())
    }

    override fun onScreenPaused(screenName: String, activity: Activity) {
        YandexMetrica.pauseSession(activity)
    }

    /**
     * Only the session is resumed; screenName is not reported to Metrica.
     */
    override fun trackScreen(screenName: String, activity: Activity) {
        YandexMetrica.resumeSession(activity)
    }
}
