/*
 * Lets Gson read and write AboutWorkTime in the same seven-day week object as WorkTime, handing
 * both directions to the shared helpers of WorkTimeWeekSerializer.
 */
package com.foodsoul.data.ws.serializers

import com.foodsoul.data.dto.about.AboutWorkTime
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

/** Reads and writes AboutWorkTime in the week form of WorkTimeWeekSerializer. */
class AboutWorkTimeWeekSerializer : JsonSerializer<AboutWorkTime>, JsonDeserializer<AboutWorkTime> {

    /**
     * Unlike WorkTimeWeekSerializer.deserialize, the seven days go straight into AboutWorkTime
     * without passing through WorkTime.of.
     */
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): AboutWorkTime =
        AboutWorkTime(WorkTimeWeekSerializer.readWeek(json, context))

    override fun serialize(src: AboutWorkTime, typeOfSrc: Type, context: JsonSerializationContext): JsonElement =
        WorkTimeWeekSerializer.writeWeek(src.days, context)
}
