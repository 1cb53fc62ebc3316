/*
 * Reads and writes FBSettings as an object holding app_id; any value that is not an object means
 * no settings and reads as null.
 */
package com.foodsoul.data.ws.serializers

import com.foodsoul.data.dto.settings.FBSettings
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

/** Reads Facebook settings given as {"app_id": ...}; anything else (false, [], "") means none. */
class FBSettingsSerializer : JsonSerializer<FBSettings>, JsonDeserializer<FBSettings> {

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): FBSettings? {
        if (json == null || !json.isJsonObject) return null
        // A missing or non-primitive app_id still yields an FBSettings, only with a null appId, so
        // callers must check the id itself.
        val appId = json.asJsonObject.get(APP_ID)?.takeIf { it.isJsonPrimitive }?.asString
        return FBSettings(appId)
    }

    override fun serialize(src: FBSettings?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement {
        if (src == null) return JsonNull.INSTANCE
        // A null appId is written as JSON null under app_id. That null reads back as a null id,
        // because JsonNull is not a primitive.
        return JsonObject().apply { addProperty(APP_ID, src.appId) }
    }

    private companion object {
        const val APP_ID = "app_id"
    }
}
