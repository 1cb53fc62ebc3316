package app.geo

import json.JsonParams

/** Turns request parameters into the plain map a geocoder call sends. */
object JsonMapParser {

    /** The parameters without null values (a URL query cannot carry them). */
    fun parseHashMap(params: JsonParams): HashMap<String, Any?> =
        params.filterValues { it != null }.toMap(HashMap())
}
