package com.foodsoul.data.dto

import com.google.gson.annotations.SerializedName

/** Group a form field of the regional settings belongs to. */
enum class PersonalFields {
    @SerializedName("client")
    CLIENT,

    @SerializedName("address")
    ADDRESS,

    @SerializedName("order")
    ORDER,
}
