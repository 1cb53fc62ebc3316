/*
 * Loads the saved addresses with the inherited timestamp and caches them per chain and city.
 */
package api.request

import com.foodsoul.data.ws.response.AddressesResponse

class AddressesRequest : BaseCommand<AddressesResponse>(AddressesResponse::class.java) {

    override val cacheKey: String
        get() = "GetAddressesCommand_" + chainId + cityId

    override fun execute(): AddressesResponse {
        return api.addresses(timestamp = timestamp).execute().body()!!
    }
}
