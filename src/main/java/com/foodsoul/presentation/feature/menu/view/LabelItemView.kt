package com.foodsoul.presentation.feature.menu.view

import android.content.Context
import android.util.AttributeSet
import com.foodsoul.data.dto.foods.Label
import com.foodsoul.presentation.base.view.base.BaseTextView

/**
 * A label chip of the menu filter (root of res/layout/list_item_label): a tap chooses its label, a tap on
 * the chosen chip clears the choice (the listener gets null).
 */
class LabelItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : BaseTextView(context, attrs, defStyleAttr) {

    private var label: Label? = null
    private var labelListener: ((Label?) -> Unit)? = null

    init {
        setOnClickListener { labelListener?.invoke(if (isSelected) null else label) }
    }

    fun setLabelListener(listener: (Label?) -> Unit) {
        labelListener = listener
    }

    fun bind(label: Label) {
        this.label = label
        text = label.name
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        alpha = if (selected) 1f else UNSELECTED_ALPHA
    }

    private companion object {
        const val UNSELECTED_ALPHA = 0.6f
    }
}
