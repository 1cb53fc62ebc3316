package com.foodsoul.data.dto.settings

import com.google.gson.annotations.SerializedName

/** Chain-wide switches of the app. */
data class OptionsSettings(
    @SerializedName("captcha_enabled") val captchaEnabled: Boolean? = null,
    @SerializedName("geolocation_mode") val geolocationMode: Boolean? = null,
)
