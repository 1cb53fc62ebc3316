/*
 * Converts the week days of a DaysOfWeek between the JSON shapes the API sends and one array form
 * on write. Reading turns every entry into trimmed text; writing turns numeric texts back into
 * JSON numbers.
 */
package com.foodsoul.data.ws.serializers

import com.foodsoul.data.dto.foods.DaysOfWeek
import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

/** Reads week days given as an array ([1, 2] or ["1", "2"]) or as a string "1,2"; writes an array of numbers. */
class DaysOfWeekSerializer : JsonSerializer<DaysOfWeek>, JsonDeserializer<DaysOfWeek> {

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): DaysOfWeek? {
        val days = when {
            json == null || json.isJsonNull -> return null
            // Entries that are not primitives are dropped, so [1, "2", {}] gives "1" and "2".
            json.isJsonArray -> json.asJsonArray.filter { it.isJsonPrimitive }.map { it.asString.trim() }
            json.isJsonPrimitive -> json.asString.split(",").map { it.trim() }
            else -> emptyList()
        }
        // Blank entries are removed, so a trailing comma in "1,2," adds no day.
        return DaysOfWeek(days.filter { it.isNotEmpty() })
    }

    override fun serialize(src: DaysOfWeek?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement {
        if (src == null) return JsonNull.INSTANCE
        return JsonArray().apply {
            // "3" is written as 3, while text that is not a whole number stays a string.
            src.days.forEach { day -> day.toIntOrNull()?.let { add(it) } ?: add(day) }
        }
    }
}
