/*
 * Resolves UI strings from a map of translations fetched from the server, falling back to the
 * app's string resources. loadTranslations fills the map: it runs when the object is first
 * touched, and again from any lookup that finds the map empty, while a loading flag stops a second
 * request from starting. Keys are resource entry names, so a translation overrides the bundled
 * string of the same name.
 */
package app.order

import androidx.annotation.StringRes
import api.request.TranslateCommand
import app.cache.CacheStore
import app.cache.DiskCache
import network.RequestBuilder
import app.network2.RequestExecutor
import app.session.FoodSoulController as CommandController
import app.session.SessionCacheManager
import com.crashlytics.CrashlyticsManager
import com.foodsoul.data.ws.response.TranslateResponse
import com.foodsoul.domain.App
import ru.foodsoul.c7802.R

@Suppress("DEPRECATION")
object LocalizedStrings {

    /**
     * Set before a request goes out and cleared in both its success and error callbacks; while
     * true, loadTranslations returns at once.
     */
    private var loading: Boolean = false
    private val appContext: App = App.instance
    private val translations: MutableMap<String, String> = LinkedHashMap()

    private val pluralSuffixes: List<String> = listOf("few", "many", "one", "other", "two", "zero")

    private val storage: CacheStore = DiskCache(appContext)
    private val translator: CommandController =
        SessionCacheManager(appContext, null, RequestExecutor(storage, null), null, null)

    init {
        loadTranslations()
    }

    /**
     * With no args the string is returned as is, so a literal % is never parsed as a format spec.
     */
    private fun formatString(string: String, vararg args: Any?): String {
        if (args.isEmpty()) {
            return string
        }
        return String.format(string, *args)
    }

    fun getStringById(@StringRes id: Int): String {
        if (translations.isEmpty()) {
            loadTranslations()
        }
        // An id named app:string/cart_title looks up cart_title; a missing key falls back to the
        // bundled resource.
        var localized = getTranslation(getResourceEntryName(id))
        if (localized == null) {
            localized = appContext.getString(id)
        }
        return localized
    }

    fun getStringByName(name: String): String {
        if (translations.isEmpty()) {
            loadTranslations()
        }
        val localized = getTranslation(name)
        if (localized != null) {
            return localized
        }

        // A name with no matching string resource yields an empty string rather than an exception.
        val id = appContext.resources.getIdentifier(name, "string", appContext.packageName)
        if (id == 0) {
            return ""
        }
        var string = ""
        try {
            return appContext.getString(id)
        } catch (e: Exception) {
            CrashlyticsManager.logThrowable(e)
        }

        return string
    }

    fun getPluralString(@StringRes id: Int, quantity: Int, vararg args: Any): String {
        if (translations.isEmpty()) {
            loadTranslations()
        }
        var resourceName = getResourceEntryName(id)
        // strip any plural suffix so the quantity-specific one can be appended
        for (suffix in pluralSuffixes) {
            // E.g. a resource named items_one becomes items, so any plural form of the id can be
            // passed in.
            if (resourceName.endsWith("_" + suffix)) {
                resourceName = resourceName.replace("_$suffix", "")
            }
        }

        // The quantity string is chosen by the platform's plural rules for this quantity; if it
        // yields many, the key becomes items_many.
        val plurals = appContext.resources.getQuantityString(R.plurals.plurals, quantity)
        val plural = resourceName + "_" + plurals

        var localized = getTranslation(plural)
        if (localized != null) {
            return formatString(localized, *args)
        }

        val pluralId = appContext.resources.getIdentifier(plural, "string", appContext.packageName)
        if (pluralId == 0) {
            return ""
        }
        localized = appContext.getString(pluralId)
        return formatString(localized, *args)
    }

    /** Fetches the server's translations (the cached ones are applied at once, the network answer refreshes the cache). */
    fun loadTranslations() {
        if (loading) {
            return
        }
        loading = true

        val params = TranslateCommand()
        val request = RequestBuilder<TranslateResponse>().apply {
            setCacheable(true)
            onSuccess {
                loading = false
                storeTranslations(it)
            }
            onError {
                loading = false
            }
        }

        translator.executeCommand(params, request)
    }

    private fun storeTranslations(response: TranslateResponse) {
        // A response without data leaves the previous translations in place.
        val data = response.data ?: return

        translations.clear()
        translations.putAll(data)
    }

    private fun getResourceEntryName(id: Int): String {
        // getResourceName returns package:type/entry; the part after the slash is the entry name.
        return appContext.resources.getResourceName(id).split("/")[1]
    }

    private fun getTranslation(stringName: String): String? {
        return translations[stringName]
    }
}
