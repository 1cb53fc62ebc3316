/*
 * Converts a TimePeriod to and from an object with begin and end texts, leaving the parsing of
 * those texts to TimePeriod itself.
 */
package com.foodsoul.data.ws.serializers

import com.foodsoul.data.dto.delivery.TimePeriod
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

/** Reads and writes a TimePeriod as {"begin": "HH:mm", "end": "HH:mm"}; TimePeriod turns the texts into milliseconds of the day. */
class TimePeriodSerializer : JsonSerializer<TimePeriod>, JsonDeserializer<TimePeriod> {

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): TimePeriod {
        // A value that is not an object gives TimePeriod.empty() instead of an exception, so one
        // bad period does not fail the whole read.
        if (!json.isJsonObject) return TimePeriod.empty()
        val period = json.asJsonObject
        return TimePeriod(period.text(BEGIN), period.text(END))
    }

    override fun serialize(src: TimePeriod, typeOfSrc: Type, context: JsonSerializationContext): JsonElement =
        JsonObject().apply {
            // Writes beginString and endString under the same keys the reader looks for, so a
            // written period reads back the same way.
            addProperty(BEGIN, src.beginString)
            addProperty(END, src.endString)
        }

    /**
     * Missing or non-primitive keys become an empty string, never null; {"begin": "10:00"} gives
     * begin "10:00" and end "".
     */
    private fun JsonObject.text(key: String): String {
        val value = get(key)
        return if (value != null && value.isJsonPrimitive) value.asString else ""
    }

    private companion object {
        const val BEGIN = "begin"
        const val END = "end"
    }
}
