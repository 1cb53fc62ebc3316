package app.prefs

/** The map's theme as the shop API sets it, and the style the map is drawn with. */
object MapConfig : BasePrefs() {

    private const val KEY_1 = "KEY_1"
    private const val KEY_2 = "KEY_2"

    val instance get() = this

    override val prefsName: String
        get() = "map_pref"

    /** Style built for the current theme and accent colour; null until a map asks for it. */
    private var mapStyle: String? = null

    fun setAutoChangeTheme(autoChange: Boolean) = setBoolean(KEY_1, autoChange)

    fun setThemeName(themeName: String?) = setString(KEY_2, themeName)

    /** Drops the built style, so the next map builds it again. */
    fun clearMap() {
        mapStyle = null
    }

    /** The accent colour changed: the map is drawn again with a style built anew. */
    fun resetMap() = clearMap()
}
