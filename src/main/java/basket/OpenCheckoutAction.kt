/*
 * A function object that opens the given basket fragment's checkout when invoked.
 */
package basket

internal class OpenCheckoutAction(private val fragment: BasketFragment) : () -> Unit {
	override fun invoke() {
		fragment.openCheckout()
	}
}
