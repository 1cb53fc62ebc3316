/*
 * Contract for starting and stopping order tracking and setting its order and location listener.
 */
package order.tracking

interface OrderTracker {
    fun start(force: Boolean)
    fun stop()
    fun trackOrder(orderId: String?)
    fun setLocationListener(locationListener: LocationListener?)
}
