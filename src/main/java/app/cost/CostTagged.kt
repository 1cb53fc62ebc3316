package app.cost

import androidx.annotation.CallSuper
import app.prefs.LocationPrefs

/**
 * Keeps the last cost that was set as its cost tag.
 */
interface CostTagged {

    val costTag: Any?
    fun setCostTag(tag: Any)

    /**
     * round is unused here; overrides must call super to keep costTag current.
     */
    @CallSuper
    fun applyCost(cost: Double, round: Int = LocationPrefs.instance.currencyRound) {
        setCostTag(cost)
    }

    @CallSuper
    fun setCost(cost : Int) {
        setCostTag(cost)
    }
}
