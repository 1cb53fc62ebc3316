package com.foodsoul.presentation.base.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

/** Indeterminate horizontal progress bar shown while a page loads. */
open class PrimaryProgressBarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.progressBarStyleHorizontal
) : ProgressBar(context, attrs, defStyleAttr) {

    init {
        isIndeterminate = true
    }
}
