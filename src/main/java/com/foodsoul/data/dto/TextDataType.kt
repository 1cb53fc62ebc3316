/*
 * Gson maps the lower-case JSON strings to these kinds of field value.
 */
package com.foodsoul.data.dto

import com.google.gson.annotations.SerializedName

/** Value type of a form field. */
enum class TextDataType {
    @SerializedName("string")
    STRING,

    @SerializedName("integer")
    INTEGER,

    @SerializedName("phone")
    PHONE,

    @SerializedName("email")
    EMAIL,

    @SerializedName("boolean")
    BOOLEAN,
}
