package com.foodsoul.data.dto

/** One button of an app dialog. */
data class DialogModel(
    val title: String,
    val tag: String?,
    val clickListener: (() -> Unit)?,
    val dismissDialog: Boolean,
)
