package app.prefs

import androidx.annotation.StringRes
import app.android.ext.ResourceUtils
import app.geo.ThemeColors
import com.foodsoul.domain.App
import ru.foodsoul.c7802.R

/** The map's theme as the shop API sets it, and the style the map is drawn with. */
object MapConfig : BasePrefs() {

    private const val KEY_AUTO_CHANGE_THEME = "KEY_1"
    private const val KEY_THEME_NAME = "KEY_2"
    /**
     * Holds a ThemeOption name; AUTO is stored to drop the forced theme.
     */
    private const val KEY_THEME = "KEY_3"

    val instance get() = this

    override val prefsName: String
        get() = "map_pref"

    /** The map theme a tester may force in the developer settings. */
    enum class ThemeOption(@StringRes private val titleRes: Int) {
        AUTO(R.string.map_theme_auto),
        LIGHT(R.string.map_theme_light),
        DARK(R.string.map_theme_dark);

        val title: String
            get() = ResourceUtils.getString(titleRes)
    }

    /** Style built for the current theme and accent colour; null until a map asks for it. */
    private var mapStyle: String? = null

    /**
     * A missing or unknown stored name reads as AUTO.
     */
    val themeOption: ThemeOption
        get() = ThemeOption.values().firstOrNull { it.name == getString(KEY_THEME, null) } ?: ThemeOption.AUTO

    fun setAutoChangeTheme(autoChange: Boolean) = setBoolean(KEY_AUTO_CHANGE_THEME, autoChange)

    fun setThemeName(themeName: String?) = setString(KEY_THEME_NAME, themeName)

    /** Forces the theme named as a [ThemeOption]. */
    fun setTheme(name: String) {
        setString(KEY_THEME, name)
        // The cached style was built for the old theme, so it is dropped and the next map builds
        // one for the new theme.
        clearMap()
    }

    /** Drops the forced theme: the chain's one applies again. */
    fun clearSettings() = setTheme(ThemeOption.AUTO.name)

    /** Drops the built style, so the next map builds it again. */
    fun clearMap() {
        mapStyle = null
    }

    /** The accent colour changed: the map is drawn again with a style built anew. */
    fun resetMap() = clearMap()

    /** The map style (Google Maps style JSON): dark or light as the theme says, roads in the accent colour. */
    fun mapStyleJson(): String = mapStyle ?: buildStyle().also { mapStyle = it }

    private val isDark: Boolean
        get() = when (themeOption) {
            ThemeOption.DARK -> true
            ThemeOption.LIGHT -> false
            // No theme name from the API reads as light.
            ThemeOption.AUTO -> getString(KEY_THEME_NAME, null).orEmpty().contains("dark", ignoreCase = true)
        }

    private fun buildStyle(): String {
        // The mask drops alpha and %06X zero-pads, so 0xFF0000FF gives "#0000FF".
        val accent = String.format("#%06X", ThemeColors.getAccentColor(App.instance) and 0xFFFFFF)
        val road = """{"featureType":"road.highway","elementType":"geometry","stylers":[{"color":"$accent"}]}"""
        // The light style only recolours highways. The dark style puts its base, label and water
        // colours before the road rule.
        return if (isDark) {
            """[{"elementType":"geometry","stylers":[{"color":"#242f3e"}]},""" +
                """{"elementType":"labels.text.fill","stylers":[{"color":"#746855"}]},""" +
                """{"featureType":"water","elementType":"geometry","stylers":[{"color":"#17263c"}]},$road]"""
        } else {
            "[$road]"
        }
    }
}
