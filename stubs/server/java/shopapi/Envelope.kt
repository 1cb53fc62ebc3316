// Stand-in for the FoodSoul shop API: part of the in-memory server that the tests and the README example start.
package shopapi

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

/** The answer envelope of every API call: {"is_cache", "timestamp", "success", "error", "data"} (BaseResponse). */
object Envelope {

    /** A successful answer carrying [data], versioned [timestamp]. */
    fun data(data: JsonElement?, timestamp: Long = Stamps.now(), success: Boolean = true): JsonObject =
        JsonObject().apply {
            addProperty("is_cache", false)
            addProperty("timestamp", timestamp)
            addProperty("success", success)
            if (data != null) add("data", data)
        }

    /** "Not modified since [timestamp]": the app keeps its cached copy. */
    fun cache(timestamp: Long): JsonObject = JsonObject().apply {
        addProperty("is_cache", true)
        addProperty("timestamp", timestamp)
        addProperty("success", true)
    }

    fun error(error: ApiError): JsonObject = JsonObject().apply {
        addProperty("is_cache", false)
        addProperty("timestamp", Stamps.now())
        addProperty("success", false)
        add("error", JsonObject().apply {
            addProperty("code", error.code)
            addProperty("message", error.message)
            error.fields?.let { fields -> add("fields", JsonArray().apply { fields.forEach { add(it) } }) }
        })
    }

    /**
     * The cache protocol of the GET calls: when the app's `timestamp` is not older than [version] the answer is
     * {"is_cache": true}, otherwise the data with [version] as its timestamp.
     */
    fun cached(request: Incoming, version: Long, load: () -> JsonElement): JsonObject {
        val known = request.query["timestamp"]?.toLongOrNull() ?: 0L
        return if (known >= version) cache(version) else data(load(), version)
    }

    /** The items after the one whose "id" is [lastId] (all when null), at most [limit] of them (all when not > 0). */
    fun page(items: List<JsonObject>, lastId: String?, limit: Int?): JsonArray {
        val start = if (lastId.isNullOrEmpty()) 0 else items.indexOfFirst { it.text("id") == lastId } + 1
        val rest = items.drop(start)
        return jsonArrayOf(if (limit != null && limit > 0) rest.take(limit) else rest)
    }
}
