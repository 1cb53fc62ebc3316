package app.geo

import json.JsonParams

/** Turns request parameters into the plain map a geocoder call sends. */
object JsonMapParser {

    /** The parameters without null values (a URL query cannot carry them); whole numbers read as 10.0 are sent as 10. */
    fun parseHashMap(params: JsonParams): HashMap<String, Any?> =
        params.filterValues { it != null }.mapValues { (_, v) -> if (v is Double && v % 1.0 == 0.0) v.toLong() else v }.toMap(HashMap())
}
