package analytics

import android.util.Log

/** Analytics events of menu and basket items (written to the log; no tracker is wired to them). */
object ItemEvents {

    private const val TAG = "ItemEvents"

    fun logIncrement(cost: Double, currency: String?) {
        Log.d(TAG, "increment $cost $currency")
    }

    fun logDecrement() {
        Log.d(TAG, "decrement")
    }

    fun logFavorite() {
        Log.d(TAG, "favorite")
    }

    fun onItemTapped() {
        Log.d(TAG, "item tapped")
    }

    fun onItemChanged(cost: Double, currency: String?) {
        Log.d(TAG, "item changed $cost $currency")
    }
}
