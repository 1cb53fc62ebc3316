package com.foodsoul.data.ws.serializers

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Reads dates of the API: "yyyy-MM-dd HH:mm:ss" (also with "T", or a bare "yyyy-MM-dd") in the
 * device time zone, or a Unix time in seconds or milliseconds; writes "yyyy-MM-dd HH:mm:ss".
 */
class DateSerializer : JsonSerializer<Date>, JsonDeserializer<Date> {

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): Date? {
        if (json == null || !json.isJsonPrimitive) return null
        val text = json.asString.trim()
        if (text.isEmpty()) return null
        text.toLongOrNull()?.let { return Date(if (it < MILLIS_THRESHOLD) it * 1000 else it) }
        for (pattern in PATTERNS) {
            try {
                return SimpleDateFormat(pattern, Locale.US).apply { isLenient = false }.parse(text)
            } catch (ignored: ParseException) {
            }
        }
        return null
    }

    override fun serialize(src: Date?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement =
        src?.let { JsonPrimitive(SimpleDateFormat(PATTERNS[0], Locale.US).format(it)) } ?: JsonNull.INSTANCE

    private companion object {
        val PATTERNS = listOf("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd")

        /** Numbers below this are seconds (up to the year 5138), above it milliseconds. */
        const val MILLIS_THRESHOLD = 100_000_000_000L
    }
}
