/*
 * Fetches branch settings from the settings client and copies theme, analytics and options into
 * settings preferences. Map config is then updated to match. The accent colour is compared before
 * and after the update to choose between resetting and clearing the map.
 */
package api.request

import app.prefs.MapConfig
import app.prefs.SettingsPreferences
import com.foodsoul.data.ws.response.SettingsResponse
import java.io.IOException

class SettingsCommand : BaseCommand<SettingsResponse>(
    SettingsResponse::class.java
) {
    /**
     * Branch 5 with the suffix from `buildCacheKey` gives "settings_getBranchId_5_chainId_…", so
     * chain, language and city all split the cache.
     */
    override val cacheKey: String?
        get() = "settings_getBranchId_" + chainId + buildCacheKey()

    @Throws(IOException::class)
    override fun execute(): SettingsResponse {
        val response: SettingsResponse = secondaryApi.settings(timestamp).execute().body()!!
        // A cached or error reply leaves the stored settings untouched and only clears the map.
        if (response.isCache || response.isError) {
            MapConfig.instance.clearMap()
        } else {
            val settingsPreferences: SettingsPreferences = SettingsPreferences.instance

            // A null `settings` block writes null into all three preferences.
            settingsPreferences.themeSettings = response.settings?.theme
            settingsPreferences.analyticsSettings = response.settings?.analyticsSettings
            settingsPreferences.optionsSettings = response.settings?.options

            val oldAccentColor: String? = settingsPreferences.accentColor
            val newAccentColor: String? = response.settings?.theme?.colorScheme
                ?.mainColor
            settingsPreferences.accentColor = newAccentColor

            val mapConfig: MapConfig = MapConfig.instance
            // A missing flag counts as false.
            mapConfig.setAutoChangeTheme(response.settings?.theme?.autoChangeTheme ?: false)
            mapConfig.setThemeName(response.settings?.theme?.themeName)
            // A changed accent colour requires the map to be reset
            if (oldAccentColor != null && oldAccentColor != newAccentColor) {
                mapConfig.resetMap()
            } else {
                mapConfig.clearMap()
            }
        }
        return response
    }
}
