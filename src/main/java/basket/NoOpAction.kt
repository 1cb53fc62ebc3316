/*
 * A no-argument callback object whose invoke body is empty.
 */
package basket

internal object NoOpAction : () -> Unit {
	override fun invoke() {
	}
}
