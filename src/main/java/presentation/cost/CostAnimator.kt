/*
 * Drives 300 ms linear ValueAnimator transitions for cost displays. animateCost moves item cost,
 * item count and full cart cost from the values the view currently holds toward new targets.
 * updateCost reads the value stored on a CostTagged view. If that value already equals the target,
 * it applies the target directly; otherwise it animates with an Int or Float animator and can run
 * a callback at the end. animateTextValue counts a TextView's integer text toward a new value.
 * Displayed decimal places come from countDecimals applied to the target sum.
 */
package presentation.cost

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.animation.LinearInterpolator
import android.widget.TextView
import app.android.ext.formatDecimal
import app.android.ext.isEqual
import app.android.ext.isWhole
import app.cost.CostTagged
import com.foodsoul.data.dto.cart.CartItem
import com.foodsoul.presentation.base.view.costView.CostTextView
import kotlin.math.round

object CostAnimator {
    fun animateCost(
        costView: CostTextView,
        cost: Double,
        fullCost: Double,
        item: CartItem
    ): ValueAnimator {
        // The animator runs a fraction from 0 to 1, and each frame blends the snapshot start
        // values with the targets by that fraction.
        return ValueAnimator.ofFloat(0f, 1f).apply {
            interpolator = LinearInterpolator()
            //  start values
            val currentCartItemCost = costView.currentCartItemCost
            val currentCartItemCount = costView.currentCartItemCount
            val currentCartFullCost = costView.currentCartFullCost
            // prepare scale
            val roundNumber = countDecimals(fullCost)
            val updateAction: ValueAnimator.() -> Unit = {
                //  calculate frames
                val progress = animatedValue as? Float

                progress?.let { fraction ->
                    val costValue = currentCartItemCost + (cost - currentCartItemCost) * fraction
                    // The count is blended as a Double and rounded each frame. Going from 2 to 5
                    // at fraction 0.5 gives 3.5, which rounds to 4.
                    val costCount = currentCartItemCount + (item.count - currentCartItemCount) * fraction
                    val costAll = currentCartFullCost + (fullCost - currentCartFullCost) * fraction

                    //  set values for frame
                    costView.setCartValues(
                        costValue,
                        round(costCount).toInt(),
                        costAll,
                        roundNumber
                    )
                }
            }
            addUpdateListener(updateAction)
            duration = 300
            start()
        }
    }

    /**
     * Анимация изменения значения в TextView, соответствующего стоимости
     */

    fun updateCost(costView: CostTagged, sum: Double, endAnimation: (() -> Unit)? = null) {
        // A tag that is not a Float, Double or Int is read as 0.0, so the animation then starts
        // from zero.
        val costValue = readCostValue(costView)
        val roundNumber = countDecimals(sum)
        // When the values match, the target is applied at once and no animator is created, so
        // endAnimation is not invoked on this path.
        if (isEqual(costValue, sum)) {
            applyCostValue(costView, sum, roundNumber)
        } else {
            // Int frames are routed to setCost and Float frames to applyCost with roundNumber, so
            // the frame type decides how the view is updated.
            createAnimator(costValue, sum).apply {
                interpolator = LinearInterpolator()
                // отображение кадров в анимации
                val updateAction: ValueAnimator.() -> Unit = {
                    applyAnimatedCost(costView, roundNumber, this)
                }
                addUpdateListener(updateAction)
                // определение дополнительной логики по окончании анимации
                addListener(EndAnimationListener(endAnimation))
                duration = 300
                start()
            }
        }
    }

    /**
     * Анимация изменения текста в вьюхе с результатом обычного ValueAnimator
     */

    fun animateTextValue(textView: TextView, value: Double) {
        // A negative value skips the animation and is written as Double text, so -3.0 shows as
        // "-3.0".
        if (value >= 0) {
            // Text that is not an integer, such as "12.5", parses to null and the count starts at
            // 0. The target is truncated, so 7.9 animates to 7.
            val startValue = textView.text.toString().toIntOrNull()
            ValueAnimator.ofInt(startValue ?: 0, value.toInt()).apply {
                duration = 300
                val updateAction: ValueAnimator.() -> Unit = {
                    updateTextFrame(textView, this)
                }
                addUpdateListener(updateAction)
                start()
            }
        } else {
            textView.text = value.toString()
        }
    }

    private fun readCostValue(costView: CostTagged): Double {
        return when (val value = costView.costTag) {
            is Float -> value.toDouble()
            is Double -> value
            is Int -> value.toDouble()
            else -> 0.0
        }
    }

    /**
     * Counts the characters after the first '.' or ',' in the formatted sum. A formatted "12.5"
     * gives 1, and "12" gives 0.
     */
    private fun countDecimals(sum: Double): Int {
        val roundedSum = formatDecimal(sum)
        return if (roundedSum.contains(".") || roundedSum.contains(",")) {
            val splitToArray = roundedSum.split(".",",")
            splitToArray.getOrNull(1)?.length ?: 0
        } else {
            0
        }
    }

    /**
     * Animator frames arrive as Any?, and any type other than Double, Float or Int, including
     * null, leaves the view unchanged.
     */
    private fun applyCostValue(costView: CostTagged, value: Any?, roundNumber: Int) {
        when (value) {
            is Double -> costView.applyCost(value, roundNumber)
            is Float -> costView.applyCost(value.toDouble(), roundNumber)
            is Int -> costView.setCost(value)
        }
    }


    private fun createAnimator(from: Double, sum: Double): ValueAnimator {
        // A whole target uses an Int animator so frames stay integral. The start is truncated, so
        // 9.9 starts at 9.
        return if (isWhole(sum)) {
            ValueAnimator.ofInt(from.toInt(), sum.toInt())
        } else {
            ValueAnimator.ofFloat(from.toFloat(), sum.toFloat())
        }
    }

    private fun ValueAnimator.applyAnimatedCost(
        costView: CostTagged,
        roundNumber: Int,
        animator: ValueAnimator
    ) {
        // The result comes only from the animator parameter, and the extension receiver is not
        // read.
        val value = animator.animatedValue
        applyCostValue(costView, value, roundNumber)
    }

    private fun updateTextFrame(textView: TextView, animator: ValueAnimator) {
        textView.text = animator.animatedValue.toString()
    }

    /**
     * Only the end hook acts, and a null callback makes the whole listener a no-op.
     */
    class EndAnimationListener(private val endAnimation: (() -> Unit)?) : Animator.AnimatorListener {
        override fun onAnimationStart(animator: Animator) {

        }

        override fun onAnimationEnd(animator: Animator) {
            endAnimation?.invoke()
        }

        override fun onAnimationCancel(animator: Animator) {

        }

        override fun onAnimationRepeat(animator: Animator) {

        }

    }
}
