/*
 * Serves as the app's session controller: it clears caches, logs the user out and forwards
 * commands and cancellations to the shared request executor. Logout clears the basket when asked,
 * then the location, settings and user preferences and the shortcuts, and then runs clearCaches.
 * clearCaches resets the API factory and empties the executor, favorite and vacancy caches, and
 * optionally the branch cache. Failures in the preference and executor steps are only logged, so
 * clearing continues past them.
 */
package app.session

import android.content.Context
import api.request.BranchDataCommand
import api.request.Command
import api.request.ForeignCommand
import app.basket.CartManager
import app.geo.ShortcutHelper
import app.network.ApiFactory
import app.network2.RequestExecutor
import app.prefs.LocationPrefs
import app.prefs.SettingsPreferences
import app.prefs.UserPreferences
import com.crashlytics.CrashlyticsManager
import com.foodsoul.data.ws.response.BaseResponse
import com.foodsoul.data.ws.response.ForeignResponse
import favorites.FavoriteRepository
import vacancies.VacancyRepository
import callback.ResponseCallback
import cache.BranchCache

class SessionCacheManager(
    private val context: Context,
    private val basket: CartManager?,
    private val requestExecutor: RequestExecutor,
    private val favoriteRepository: FavoriteRepository?,
    private val vacanciesRepository: VacancyRepository?,
) : FoodSoulController {
    /**
     * Passing onlyApiCache true leaves the forced location update flag untouched, and passing
     * clearBranchDataCache false leaves BranchCache intact.
     */
    override fun clearCaches(onlyApiCache: Boolean, clearBranchDataCache: Boolean) {
        if (!onlyApiCache) {
            try {
                SettingsPreferences.isNeedForceUpdateLocation = false
            } catch (e: NullPointerException) {
                CrashlyticsManager.logThrowable(e)
            }
        }

        ApiFactory.reset()

        // Executor errors are logged and swallowed so that the repository caches below are still
        // cleared.
        try {
            requestExecutor.clearCache()
        } catch (e: Exception) {
            CrashlyticsManager.logThrowable(e)
        }

        favoriteRepository?.clear()
        vacanciesRepository?.clearCache()

        if (clearBranchDataCache) {
            BranchCache.clear()
        }
    }

    override fun logout(clearBasket: Boolean) {
        try {
            if (clearBasket) {
                basket?.clear()
            }

            ApiFactory.reset()

            LocationPrefs.clear()
            SettingsPreferences.clear()
            UserPreferences.clear()

            ShortcutHelper.clearShortcuts(context)
        } catch (e: NullPointerException) {
            CrashlyticsManager.logThrowable(e)
        }

        // It is called without arguments, so it uses the default values declared on the
        // FoodSoulController interface.
        clearCaches()
    }

    override fun cancelPending() {
        requestExecutor.cancelRequests()
    }

    override fun <T : BaseResponse<*>> executeCommand(
        command: Command<T>,
        loadCallback: ResponseCallback<in T>?,
        loadCache: Boolean,
    ) {
        requestExecutor.execute(command, loadCallback, loadCache)
    }

    override fun clearCommonCache() {
        // A new BranchDataCommand is built only to read its cache key, and then only that one
        // entry is removed from the executor.
        val cacheKey = BranchDataCommand().cacheKey
        clearCacheByKey(cacheKey)
    }

    override fun <T : ForeignResponse<*>> executeForeignCommand(
        command: ForeignCommand<T>,
        loadCallback: ResponseCallback<in T>?,
    ) {
        requestExecutor.executeForeign(command, loadCallback)
    }

    fun clearCacheByKey(cacheKey: String) {
        requestExecutor.removeCacheEntry(cacheKey)
    }
}
