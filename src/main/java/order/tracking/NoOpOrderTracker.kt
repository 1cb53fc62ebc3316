/*
 * An OrderTracker whose every method returns at once without doing anything.
 */
package order.tracking

class NoOpOrderTracker : OrderTracker {

    override fun start(force: Boolean) = Unit

    override fun stop() = Unit

    override fun trackOrder(orderId: String?) = Unit

    override fun setLocationListener(locationListener: LocationListener?) = Unit
}
