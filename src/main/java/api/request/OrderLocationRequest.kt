/*
 * Fetches the location data for one order by its id; !! throws when the body is null.
 */
package api.request

import com.foodsoul.data.ws.response.OrderLocationResponse

class OrderLocationRequest(private val orderId: String) : BaseCommand<OrderLocationResponse>(OrderLocationResponse::class.java) {

    override fun execute(): OrderLocationResponse {
        return api.orderLocation(orderId).execute().body()!!
    }
}
