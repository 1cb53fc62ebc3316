package com.foodsoul.data.dto.settings

/** Facebook settings of the chain (read and written by FBSettingsSerializer). */
data class FBSettings(
    val appId: String? = null,
)
