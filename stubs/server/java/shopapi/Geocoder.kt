// Stand-in for the FoodSoul shop API: part of the in-memory server that the tests and the README example start.
package shopapi

import com.google.gson.JsonObject

/**
 * The geocoder that the seed's geocoding protocols point at ("<base>geocoder/search", "<base>geocoder/reverse"):
 * answers {"results": [{"display", "description", "street", "house", "lat", "lon", "precision"}]} from the seed
 * streets; "precision" is "exact" for a known house (the protocol's check_coordinates value).
 */
class Geocoder(private val seed: Seed) {

    /** Search for "q" (street words and maybe a house number), at most "limit" results. */
    fun search(params: Map<String, String>): JsonObject {
        val words = params["q"].orEmpty().lowercase().split(Regex("[\\s,]+")).filter { it.isNotEmpty() }
        val house = words.firstOrNull { it.first().isDigit() }
        val streetWords = words.filter { it != house }
        val results = mutableListOf<JsonObject>()
        if (streetWords.isNotEmpty()) {
            for (street in seed.streets) {
                val name = street.text("street").orEmpty().lowercase()
                if (!streetWords.all { name.contains(it) }) continue
                val houses = street.array("houses")!!.objects()
                if (house == null) {
                    houses.forEach { results.add(result(street, it, "exact")) }
                } else {
                    val found = houses.firstOrNull { it.text("house").equals(house, ignoreCase = true) }
                    results.add(
                        if (found != null) result(street, found, "exact")
                        else result(street, houses.first(), "street").apply {
                            addProperty("house", house)
                            addProperty("display", street.text("street") + ", " + house)
                        }
                    )
                }
            }
        }
        val limit = params["limit"]?.toDoubleOrNull()?.toInt() ?: 10
        return JsonObject().apply { add("results", jsonArrayOf(results.take(limit))) }
    }

    /** The house nearest to "lat"/"lon" (also "latitude"/"longitude", or "q" = "lat,lon"). */
    fun reverse(params: Map<String, String>): JsonObject {
        val point = params["q"]?.split(",")?.mapNotNull { it.trim().toDoubleOrNull() }
        val lat = (params["lat"] ?: params["latitude"])?.toDoubleOrNull() ?: point?.getOrNull(0)
        val lon = (params["lon"] ?: params["longitude"])?.toDoubleOrNull() ?: point?.getOrNull(1)
        val results = if (lat == null || lon == null) emptyList() else {
            seed.streets.flatMap { street -> street.array("houses")!!.objects().map { street to it } }
                .minByOrNull { (_, house) ->
                    val dLat = house.number("latitude")!! - lat
                    val dLon = house.number("longitude")!! - lon
                    dLat * dLat + dLon * dLon
                }
                ?.let { (street, house) -> listOf(result(street, house, "exact")) }
                .orEmpty()
        }
        return JsonObject().apply { add("results", jsonArrayOf(results)) }
    }

    private fun result(street: JsonObject, house: JsonObject, precision: String) = JsonObject().apply {
        addProperty("display", street.text("street") + ", " + house.text("house"))
        addProperty("description", street.text("city"))
        addProperty("street", street.text("street"))
        addProperty("house", house.text("house"))
        addProperty("lat", house.text("latitude"))
        addProperty("lon", house.text("longitude"))
        addProperty("precision", precision)
    }
}
