package com.foodsoul.data.dto

import androidx.annotation.StringRes
import com.google.gson.annotations.SerializedName
import ru.foodsoul.c7802.R

/** Gender of a client or a candidate; sent to the API as the lower-cased name. */
enum class Gender(@StringRes val hintRes: Int) {
    @SerializedName("male")
    MALE(R.string.gender_male),

    @SerializedName("female")
    FEMALE(R.string.gender_female),
}
