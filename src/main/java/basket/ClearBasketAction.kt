/*
 * Hides the keyboard, empties the fragment's basket, then signals that the dialog closed.
 */
package basket

import app.android.ext.hideKeyboard
import events.CheckoutEvents

internal class ClearBasketAction(private val fragment: BasketFragment) : () -> Unit {
	override fun invoke() {
		fragment.view?.hideKeyboard()
		fragment.basket.clear()
		CheckoutEvents.onDialogClosed()
	}
}
