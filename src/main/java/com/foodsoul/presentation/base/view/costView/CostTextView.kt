package com.foodsoul.presentation.base.view.costView

import android.content.Context
import android.util.AttributeSet
import app.android.ext.formatPriceWithCurrency
import app.prefs.LocationPrefs
import com.foodsoul.data.dto.history.CartOrderItem
import com.foodsoul.presentation.base.view.base.BaseTextView

/**
 * Cost of a basket row: "price × count = total" for several items, the total alone for one. Keeps
 * the values shown so that a cost animation can start from them.
 */
open class CostTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : BaseTextView(context, attrs, defStyleAttr) {

    var currentCartItemCost: Double = 0.0
        private set

    var currentCartItemCount: Int = 0
        private set

    var currentCartFullCost: Double = 0.0
        private set

    fun setValues(cost: Double, count: Int, fullCost: Double) =
        setCartValues(cost, count, fullCost, LocationPrefs.instance.currencyRound)

    fun setCartValues(cost: Double, count: Int, fullCost: Double, round: Int) {
        currentCartItemCost = cost
        currentCartItemCount = count
        currentCartFullCost = fullCost
        val total = fullCost.formatPriceWithCurrency(round)
        text = if (count > 1) {
            "${cost.formatPriceWithCurrency(round)} \u00D7 $count = $total"
        } else {
            total
        }
    }

    /** The line of a past order: its [CartOrderItem.cost] is the cost of the whole line. */
    fun setFullCost(item: CartOrderItem) {
        val fullCost = item.cost ?: 0.0
        val count = item.count.coerceAtLeast(1)
        setValues(fullCost / count, item.count, fullCost)
    }
}
