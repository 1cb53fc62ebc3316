/*
 * Each class here wraps one API call as a command: the constructor takes its response class and a
 * timestamp, and `execute()` does the work. The getters on this base class read the API clients
 * and the location values again on every access; they are not stored. Subclasses build cache keys
 * from these values.
 */
package api.request

import app.network.Api
import app.network.ApiFactory
import app.prefs.LocationPrefs
import com.foodsoul.data.ws.response.BaseResponse
import java.util.Locale

abstract class BaseCommand<T : BaseResponse<*>>(
    override val resultClass: Class<T>, override var timestamp: Long = 0
) : Command<T> {
    /**
     * Null by default; a subclass that needs a key overrides this getter.
     */
    override val cacheKey: String?
        get() = null

    protected val api: Api
        get() = ApiFactory.getApi()

    protected val secondaryApi: Api
        get() = ApiFactory.getSettingsApi()

    /**
     * Reads `branchId`, while `buildCacheKey` reads `getChainId()`.
     */
    protected val chainId: Int
        get() = LocationPrefs.instance.branchId

    protected val cityId: Int
        get() = LocationPrefs.instance.cityId

    /**
     * Cache key suffix built from the current chain, language and city.
     */
    protected fun buildCacheKey(): String {
        val locationPreferences: LocationPrefs = LocationPrefs.instance
        val chainIdKey: String = "_chainId_" + locationPreferences.getChainId()
        val languageKey: String = "_language_" + Locale.getDefault().language
        val cityKey: String = "_cityId_" + locationPreferences.cityId

        // For chain 5, language "en" and city 3 this returns "_chainId_5_language_en_cityId_3".
        return chainIdKey + languageKey + cityKey
    }
}
