/*
 * Polls an order's location on the main thread every five seconds and hands parsed coordinates to
 * the listener. trackOrder stores the id and starts polling unless it is already running; start
 * posts pollRunnable, which fetches and then reposts itself while `tracking` is true, and stop
 * removes pending posts. Polling also ends by itself when no listener is set.
 */
package order.tracking

import android.content.Context
import android.os.Handler
import android.os.Looper
import app.session.FoodSoulController
import com.foodsoul.data.ws.response.OrderLocationResponse
import com.foodsoul.domain.App
import api.request.OrderLocationRequest
import network.RequestBuilder
import javax.inject.Inject

class PollingOrderTracker : OrderTracker {

    @Inject
    lateinit var foodSoulController: FoodSoulController

    @Inject
    lateinit var context: Context

    /**
     * True from start until stop; pollRunnable checks it after each fetch, so a stop inside the
     * fetch ends the loop.
     */
    private var tracking: Boolean = false

    private var orderId: String? = null
    private var locationListener: LocationListener? = null

    private val handler: Handler =
        Handler(Looper.getMainLooper())

    /**
     * Counts consecutive ticks without a listener; resets when a listener is present or after it
     * stops polling.
     */
    private var failCount = 0

    private val pollRunnable = object : Runnable {
        override fun run() {
            fetchOrderLocation()
            if (!tracking) return
            handler.postDelayed(
                this,
                UPDATE_INTERVAL.toLong()
            )
        }
    }

    init {
        // Runs in the constructor so the lateinit fields are set before any poll.
        App.instance().appComponent().inject(this)
    }

    private fun fetchOrderLocation() {
        // A null order id skips the tick without touching failCount, and the loop keeps reposting.
        val trackingOrderId: String = orderId ?: return
        val request = OrderLocationRequest(trackingOrderId)

        // Polling stops after three ticks in a row without a listener.
        if (locationListener == null) failCount++ else failCount = 0

        // Example: three ticks with no listener give 1, 2, 3; at 3 polling stops and the counter
        // resets for the next start.
        if (failCount > 2) {
            stop()

            failCount = 0
            return
        }

        val builder = RequestBuilder<OrderLocationResponse>().apply {
            onSuccess {
                // Coordinates arrive as strings, e.g. "55.7" parses to 55.7; a missing or
                // non-numeric value skips the callback.
                val orderLatitude = it.data?.latitude?.toDoubleOrNull()
                val orderLongitude = it.data?.longitude?.toDoubleOrNull()

                if (orderLatitude != null && orderLongitude != null)
                    locationListener?.onLocationChanged(orderLatitude to orderLongitude)
            }
        }

        foodSoulController.execute(request, builder)
    }

    override fun start(force: Boolean) {
        // Unforced starts are ignored while tracking; calling stop first clears any pending post
        // so only one loop runs.
        if (!force && tracking) return

        stop()

        this.handler.post(pollRunnable)

        tracking = true
    }

    override fun stop() {
        this.handler.removeCallbacks(pollRunnable)

        tracking = false
    }

    override fun trackOrder(orderId: String?) {
        this.orderId = orderId

        // An unforced start, so a running loop just uses the new id on its next tick.
        start(false)
    }

    override fun setLocationListener(locationListener: LocationListener?) {
        this.locationListener = locationListener
    }

    companion object {
        /**
         * Milliseconds passed to postDelayed between ticks.
         */
        private const val UPDATE_INTERVAL = 5000
    }
}
