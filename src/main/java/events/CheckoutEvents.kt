package events

import android.util.Log

/** Analytics events of the basket and checkout (written to the log; no tracker is wired to them). */
object CheckoutEvents {

    private const val TAG = "CheckoutEvents"

    fun onClearBasket() {
        Log.d(TAG, "clear basket asked")
    }

    fun onDialogClosed() {
        Log.d(TAG, "basket cleared")
    }

    fun logout() {
        Log.d(TAG, "logout")
    }
}
