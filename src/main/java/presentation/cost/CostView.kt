/*
 * Shows a cost as price text whenever either cost setter runs, after the base class has handled
 * the value. It also stores an opaque tag through the CostTagged interface.
 */
package presentation.cost

import android.content.Context
import android.util.AttributeSet
import app.android.ext.formatPriceWithCurrency
import app.cost.CostTagged
import com.foodsoul.presentation.base.view.base.BaseTextView

/** A sum in the country's price format that [CostAnimator.updateCost] counts up or down to a new value. */
class CostView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : BaseTextView(context, attrs, defStyleAttr), CostTagged {

    /**
     * Held only for costTag readers; this view never inspects it.
     */
    private var lastCost: Any? = null

    override val costTag: Any?
        get() = lastCost

    override fun setCostTag(tag: Any) {
        lastCost = tag
    }

    override fun applyCost(cost: Double, round: Int) {
        super.applyCost(cost, round)
        text = cost.formatPriceWithCurrency(round)
    }

    override fun setCost(cost: Int) {
        super.setCost(cost)
        // An Int cost is converted to Double and formatted with round 0. applyCost, by contrast,
        // passes its own round through.
        text = cost.toDouble().formatPriceWithCurrency(0)
    }
}
