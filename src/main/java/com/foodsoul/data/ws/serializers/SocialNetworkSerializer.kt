/*
 * Maps between the API's array of type and url objects and the four fixed fields of SocialNetwork.
 * Reading collects the links into a map keyed by type and then picks the four known keys, so any
 * other type falls away. Writing emits one object for each non-blank field, in the order vk,
 * facebook, instagram, ok.
 */
package com.foodsoul.data.ws.serializers

import com.foodsoul.data.dto.about.SocialNetwork
import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

/**
 * Reads and writes SocialNetwork as a list of links: [{"type": "vk", "url": "https://..."}, ...] with the types
 * vk, facebook, instagram and ok. Unknown types and empty links are left out.
 */
class SocialNetworkSerializer : JsonSerializer<SocialNetwork>, JsonDeserializer<SocialNetwork> {

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): SocialNetwork {
        val links = mutableMapOf<String, String>()
        // Any value that is not an array gives a SocialNetwork whose four links are all null.
        if (json.isJsonArray) {
            json.asJsonArray.filter { it.isJsonObject }.map { it.asJsonObject }.forEach { link ->
                val type = link.text(TYPE)
                val url = link.text(URL)
                // A later entry with the same type replaces an earlier one, so the last non-blank
                // link wins; types are matched case-sensitively.
                if (type != null && !url.isNullOrBlank()) links[type] = url
            }
        }
        return SocialNetwork(vk = links[VK], fb = links[FACEBOOK], instagram = links[INSTAGRAM], ok = links[OK])
    }

    override fun serialize(src: SocialNetwork, typeOfSrc: Type, context: JsonSerializationContext): JsonElement =
        JsonArray().apply {
            listOf(VK to src.vk, FACEBOOK to src.fb, INSTAGRAM to src.instagram, OK to src.ok).forEach { (type, url) ->
                if (!url.isNullOrBlank()) {
                    add(JsonObject().apply {
                        addProperty(TYPE, type)
                        addProperty(URL, url)
                    })
                }
            }
        }

    /**
     * Missing or non-primitive values read as null, while a number would be read as its text.
     */
    private fun JsonObject.text(key: String): String? {
        val value = get(key)
        return if (value != null && value.isJsonPrimitive) value.asString else null
    }

    private companion object {
        const val TYPE = "type"
        const val URL = "url"
        const val VK = "vk"
        const val FACEBOOK = "facebook"
        const val INSTAGRAM = "instagram"
        const val OK = "ok"
    }
}
