// Stand-in for the FoodSoul shop API: part of the in-memory server that the tests and the README example start.
package shopapi

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

/** The member as text: a string or number as is, an object or array as JSON, null when absent or null. */
internal fun JsonObject.text(name: String): String? {
    val value = get(name) ?: return null
    return when {
        value.isJsonNull -> null
        value.isJsonPrimitive -> value.asString
        else -> value.toString()
    }
}

/** The member as a number (also a numeric string), or null. */
internal fun JsonObject.number(name: String): Double? {
    val value = get(name) ?: return null
    if (!value.isJsonPrimitive) return null
    return value.asJsonPrimitive.let { if (it.isNumber) it.asDouble else it.asString.trim().toDoubleOrNull() }
}

internal fun JsonObject.obj(name: String): JsonObject? = get(name)?.takeIf { it.isJsonObject }?.asJsonObject

internal fun JsonObject.array(name: String): JsonArray? = get(name)?.takeIf { it.isJsonArray }?.asJsonArray

internal fun JsonArray.objects(): List<JsonObject> = filter { it.isJsonObject }.map { it.asJsonObject }

internal fun jsonArrayOf(items: Iterable<JsonElement>): JsonArray = JsonArray().apply { items.forEach { add(it) } }

/** Digits of a phone number: the key clients and orders are found by. */
internal fun digits(phone: String?): String = phone.orEmpty().filter { it.isDigit() }
