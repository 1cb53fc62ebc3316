package com.foodsoul.data.dto

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** A form field described by the regional settings (checkout, address). */
data class TextData(
    /** Field name, matches a TextDataModelName entry case-insensitively. */
    @SerializedName("name") val name: String = "",
    @SerializedName("group") val group: PersonalFields? = null,
    @SerializedName("required") val required: Boolean = false,
    /** Maximum length of the value. */
    @SerializedName("length") val length: Int? = null,
    @SerializedName("type") val type: TextDataType? = null,
) : Serializable
