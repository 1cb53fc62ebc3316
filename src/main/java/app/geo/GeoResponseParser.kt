package app.geo

import app.prefs.GeoPrefs
import com.foodsoul.data.ws.response.GeoResponse

/** Reads a geocoder answer (plain maps and lists from Gson) along the dot-separated paths of a geocoding protocol. */
object GeoResponseParser {

    /** The result items of [response] at [path] (by default the search protocol's results path). */
    fun findResultList(response: GeoResponse, path: String? = GeoPrefs.searchResponse?.results): List<Any?>? =
        resolvePath(path, response.data) as? List<*>

    /** The value at [path] in [item] as text; whole numbers without a decimal part. */
    fun resolveStringPath(path: String?, item: Any?): String? =
        when (val value = resolvePath(path, item)) {
            null -> null
            is Double -> if (value % 1.0 == 0.0) value.toLong().toString() else value.toString()
            is Map<*, *>, is List<*> -> null
            else -> value.toString()
        }

    private fun resolvePath(path: String?, item: Any?): Any? {
        if (path.isNullOrEmpty()) return item
        var current = item
        for (key in path.split(".")) {
            val node = current
            current = when (node) {
                is Map<*, *> -> node[key]
                is List<*> -> key.toIntOrNull()?.let { node.getOrNull(it) }
                else -> null
            } ?: return null
        }
        return current
    }
}
