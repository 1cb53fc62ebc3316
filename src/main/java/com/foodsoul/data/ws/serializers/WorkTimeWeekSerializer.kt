package com.foodsoul.data.ws.serializers

import com.foodsoul.data.dto.delivery.TimePeriod
import com.foodsoul.data.dto.delivery.WorkTime
import com.foodsoul.data.dto.delivery.WorkTimeDay
import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

/**
 * Reads and writes a WorkTime as a week: {"monday": [period, ...], ..., "sunday": [...]}, each period as
 * TimePeriodSerializer writes it; a missing or empty day is a day off. Reading also glues each day's periods.
 */
class WorkTimeWeekSerializer : JsonSerializer<WorkTime>, JsonDeserializer<WorkTime> {

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): WorkTime =
        WorkTime.of(readWeek(json, context))

    override fun serialize(src: WorkTime, typeOfSrc: Type, context: JsonSerializationContext): JsonElement =
        writeWeek(src.days.orEmpty(), context)

    companion object {
        /** JSON keys of the days, Monday first. */
        private val DAY_KEYS = listOf("monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday")

        /** The seven days of a week object, Monday first. */
        fun readWeek(json: JsonElement, context: JsonDeserializationContext): List<WorkTimeDay> {
            val week = if (json.isJsonObject) json.asJsonObject else JsonObject()
            return DAY_KEYS.map { key ->
                val periods = week.get(key)
                    ?.takeIf { it.isJsonArray }
                    ?.asJsonArray
                    ?.map { context.deserialize<TimePeriod>(it, TimePeriod::class.java) }
                    ?.filter { !it.isDayOff }
                WorkTimeDay(periods.orEmpty().toMutableList())
            }
        }

        /** A week object of [days], Monday first. */
        fun writeWeek(days: List<WorkTimeDay>, context: JsonSerializationContext): JsonObject =
            JsonObject().apply {
                DAY_KEYS.forEachIndexed { index, key ->
                    val periods = JsonArray()
                    days.getOrNull(index)?.periods?.forEach { periods.add(context.serialize(it, TimePeriod::class.java)) }
                    add(key, periods)
                }
            }
    }
}
