package com.foodsoul.data.dto

import com.foodsoul.data.dto.delivery.WorkTime
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** Common part of a place orders are served from: a delivery district or a pickup address. */
abstract class BaseBranch : Serializable {
    @SerializedName("id")
    val id: Int = 0

    @SerializedName("branch_id")
    val branchId: Int = 0

    @SerializedName("chain_id")
    val chainId: Int? = null

    @SerializedName("name")
    val name: String = ""

    @SerializedName("phone")
    val phone: String? = null

    @SerializedName("work_time")
    val workTime: WorkTime? = null

    @SerializedName("city_currency")
    val cityCurrency: CityCurrency? = null
}
