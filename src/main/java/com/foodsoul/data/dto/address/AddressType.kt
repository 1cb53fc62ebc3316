package com.foodsoul.data.dto.address

import androidx.annotation.StringRes
import com.google.gson.annotations.SerializedName
import ru.foodsoul.c7802.R

/** Kind of a saved address; its description names a new address that has no name. */
enum class AddressType(@StringRes val descriptionInt: Int) {
    @SerializedName("home")
    HOME(R.string.address_type_home),

    @SerializedName("work")
    WORK(R.string.address_type_work),

    @SerializedName("other")
    OTHER(R.string.address_type_other),
}
