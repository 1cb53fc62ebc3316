/*
 * Turns an image value from the API, given either as a bare URL string or as an object with url,
 * into an Image, and writes it back as the bare URL.
 */
package com.foodsoul.data.ws.serializers

import com.foodsoul.data.dto.Image
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

/** Reads an image given as its URL or as an object with "url"; writes the URL. */
class ImageSerializer : JsonSerializer<Image>, JsonDeserializer<Image> {

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): Image? {
        val url = when {
            json == null || json.isJsonNull -> null
            // Any primitive is accepted here, so a number is read as its text.
            json.isJsonPrimitive -> json.asString
            json.isJsonObject -> json.asJsonObject.get("url")?.takeIf { it.isJsonPrimitive }?.asString
            else -> null
        }
        // JSON null, a missing url and an empty string all give no Image, so an Image read here
        // always has a non-empty URL.
        return if (url.isNullOrEmpty()) null else Image(url)
    }

    override fun serialize(src: Image?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement =
        src?.url?.let { JsonPrimitive(it) } ?: JsonNull.INSTANCE
}
