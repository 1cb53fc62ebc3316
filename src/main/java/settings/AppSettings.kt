package settings

import api.request.SettingsCommand
import app.session.SessionCacheManager
import com.foodsoul.domain.App

/** The shop settings the app keeps between loads. */
object AppSettings {

    /** Forgets the cached settings answer, so the next settings load asks the server again. */
    fun reset() {
        val cacheKey = SettingsCommand().cacheKey ?: return
        (App.instance.appComponent.foodSoulController as? SessionCacheManager)?.clearCacheByKey(cacheKey)
    }
}
