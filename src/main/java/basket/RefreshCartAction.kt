package basket

internal class RefreshCartAction(private val fragment: BasketFragment) : () -> Unit {
	override fun invoke() {
		fragment.openCheckout()
	}
}
