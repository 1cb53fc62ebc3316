package com.foodsoul.data.dto.delivery

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** Delivery terms of a district: minimum sums, delivery cost and delivery time. */
class DeliveryInfo(
    /** Delivery is charged ([deliveryCost]) below [minSumFreeDelivery]. */
    @SerializedName("not_free_delivery") val isNotFreeDelivery: Boolean? = null,
    @SerializedName("delivery_cost") val deliveryCost: Double? = null,
    @SerializedName("min_sum_order") val minSumOrder: Double? = null,
    @SerializedName("min_sum_free_delivery") val minSumFreeDelivery: Double? = null,
    /** A higher minimum sum ([extraSum]) applies on [extraSumDays] during [extraDayPeriods]. */
    @SerializedName("extra_min_sum") val isExtraMinSum: Boolean = false,
    @SerializedName("extra_sum") val extraSum: Double? = null,
    /** Days of the week, 1 = Monday to 7 = Sunday. */
    @SerializedName("extra_sum_days") val extraSumDays: List<Int>? = null,
    @SerializedName("extra_day_periods") val extraDayPeriods: List<TimePeriod>? = null,
    /** Delivery time in minutes. */
    @SerializedName("delivery_time") val deliveryTime: Int = 0,
    /** Another delivery time ([otherDeliveryTime] minutes) applies during [otherDeliveryTimePeriods]. */
    @SerializedName("other_delivery_time_mode") val isOtherDeliveryTimeMode: Boolean? = null,
    @SerializedName("other_delivery_time") val otherDeliveryTime: Int = 0,
    @SerializedName("other_delivery_time_periods") val otherDeliveryTimePeriods: List<TimePeriod>? = null,
) : Serializable
