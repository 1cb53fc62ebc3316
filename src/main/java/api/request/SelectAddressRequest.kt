/*
 * Marks a stored address as selected by its id; a null response body throws.
 */
package api.request

import com.foodsoul.data.ws.response.SendAddressResponse

class SelectAddressRequest(private val addressId: Int) : BaseCommand<SendAddressResponse>(SendAddressResponse::class.java) {

    override fun execute(): SendAddressResponse {
        return api.selectAddress(addressId).execute().body()!!
    }
}
