/*
 * Turns the field names of a server error into one plain list, whatever JSON shape they arrive in,
 * for ClientFieldsException and its callers.
 */
package com.foodsoul.data.ws.serializers

import com.foodsoul.data.dto.FieldError
import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

/** Reads the rejected field names given as an array, as the keys of an object or as one string; writes an array. */
class FieldErrorSerializer : JsonSerializer<FieldError>, JsonDeserializer<FieldError> {

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): FieldError? {
        val fields = when {
            json == null || json.isJsonNull -> return null
            // Nested objects or arrays inside the array are skipped, so ["name", {}] gives just
            // name.
            json.isJsonArray -> json.asJsonArray.filter { it.isJsonPrimitive }.map { it.asString }
            // Only the keys of an object are kept and their values are dropped.
            json.isJsonObject -> json.asJsonObject.keySet().toList()
            // A single string such as "email" becomes a one-item list.
            json.isJsonPrimitive -> listOf(json.asString)
            else -> emptyList()
        }
        return FieldError(fields)
    }

    override fun serialize(src: FieldError?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement {
        if (src == null) return JsonNull.INSTANCE
        return JsonArray().apply { src.fields.forEach { add(it) } }
    }
}
