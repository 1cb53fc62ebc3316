package basket

internal class ReloadCartAction(private val fragment: BasketFragment) : () -> Unit {
	override fun invoke() {
		fragment.openCheckout()
	}
}
