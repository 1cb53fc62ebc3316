package com.foodsoul.data.dto.locations

import androidx.annotation.DrawableRes
import java.io.Serializable

/** One row of a location picker list. */
data class LocationModel(
    /** Id of the district or pickup point, as text. */
    val modelId: String,
    val modelType: LocationModelType,
    @DrawableRes val iconResId: Int,
    val name: String?,
) : Serializable
