/*
 * Builds five stacked text rows in code, with no layout file, and fills them all from one
 * HeaderMenuModel in bind. Every bind sets the text of every row and then shows or hides each row
 * by its own condition. A reused view therefore hides the rows that the new model does not want.
 */
package com.foodsoul.presentation.feature.menu.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import app.android.ext.dpToPxInt
import app.android.ext.formatPriceWithCurrency
import app.android.ext.setVisibleOrGone
import com.foodsoul.presentation.base.view.base.BaseTextView
import menu.HeaderMenuModel
import ru.foodsoul.c7802.R

/**
 * The ordering terms of the chosen district or pickup point, shown in a bottom dialog from the menu:
 * the way of getting the order, the minimum sum, the delivery cost and time and the free-delivery sum.
 */
class HeaderMenuView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Each addRow call appends a child, so the order of these fields is the top-to-bottom order of
     * the rows on screen.
     */
    private val methodView = addRow()
    private val minSumView = addRow()
    private val deliveryCostView = addRow()
    private val timeView = addRow()
    private val freeDeliveryView = addRow()

    init {
        orientation = VERTICAL
        val padding = context.dpToPxInt(PADDING_DP)
        setPadding(padding, padding, padding, padding)
    }

    fun bind(model: HeaderMenuModel) {
        // The method row has no visibility condition and is shown for every model.
        methodView.setText(if (model.isPickup) R.string.menu_pickup else R.string.menu_delivery)
        minSumView.text = context.getString(R.string.menu_header_min_sum, model.minSum.formatPriceWithCurrency())
        // Shown only for a positive minimum. A minSum of 0 hides the row, though its text is still
        // set.
        minSumView.setVisibleOrGone(model.minSum > 0)
        // deliveryCost and time go into their strings as they are, without the currency formatting
        // used for the two sums.
        deliveryCostView.text = context.getString(R.string.menu_header_delivery_cost, model.deliveryCost)
        deliveryCostView.setVisibleOrGone(model.isShowingDeliveryCost)
        timeView.text = context.getString(R.string.menu_header_time, model.time)
        timeView.setVisibleOrGone(model.isShowTime)
        freeDeliveryView.text =
            context.getString(R.string.menu_header_free_delivery, model.minSumFreeDelivery.formatPriceWithCurrency())
        freeDeliveryView.setVisibleOrGone(model.isShowingMinSumFreeDelivery)
    }

    /**
     * Appends a new row as the last child and returns it.
     */
    private fun addRow(): TextView = BaseTextView(context).also { addView(it) }

    private companion object {
        const val PADDING_DP = 16
    }
}
