/*
 * Receives an order's position as a latitude and longitude pair.
 */
package order.tracking

interface LocationListener {

    fun onLocationChanged(location: Pair<Double, Double>)

}
