package com.foodsoul.data.dto.settings

import com.google.gson.annotations.SerializedName

/** When a pre-order may be placed. */
enum class PreOrderMode {
    /** While the branch works and while it is closed. */
    @SerializedName("always")
    ALWAYS,

    /** Only while the branch works. */
    @SerializedName("only_work")
    ONLY_WORK,

    /** Only while the branch is closed. */
    @SerializedName("only_not_work")
    ONLY_NOT_WORK,
}
