package com.foodsoul.data.dto.locations

import com.foodsoul.data.dto.BaseBranch
import com.foodsoul.data.dto.delivery.DeliveryInfo
import com.google.gson.annotations.SerializedName

/** A delivery district of a city: its area on the map and its delivery terms. */
class District(
    @SerializedName("polygons") val polygons: Polygons? = null,
    @SerializedName("delivery_info") val deliveryInfo: DeliveryInfo? = null,
    /** District whose schedule applies while this one is closed; 0 for none. */
    @SerializedName("redirect_district_id") val redirectDistrictId: Int = 0,
) : BaseBranch()
