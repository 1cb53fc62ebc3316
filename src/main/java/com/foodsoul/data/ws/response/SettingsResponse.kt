package com.foodsoul.data.ws.response

import com.foodsoul.data.dto.settings.AnalyticsSettings
import com.foodsoul.data.dto.settings.OptionsSettings
import com.foodsoul.data.dto.settings.ThemeSettings
import com.google.gson.annotations.SerializedName

/** Remote app settings of the home tenant: theme, analytics keys and options. */
class SettingsResponse : BaseResponse<SettingsResponse.Settings>() {

    val settings: Settings?
        get() = data

    /** The settings groups. */
    class Settings(
        @SerializedName("theme")
        val theme: ThemeSettings? = null,
        @SerializedName("analytics_settings")
        val analyticsSettings: AnalyticsSettings? = null,
        @SerializedName("options")
        val options: OptionsSettings? = null
    )
}
