/*
 * A no-argument callback that forwards straight to the checkout logout event.
 */
package basket

import events.CheckoutEvents

internal object LogoutAction : () -> Unit {
	override fun invoke() {
		CheckoutEvents.logout()
	}
}
