/*
 * Sends a whole Address object to be saved and returns the server's address response; a null body
 * throws.
 */
package api.request

import com.foodsoul.data.dto.address.Address
import com.foodsoul.data.ws.response.SendAddressResponse

class SaveAddressRequest(private val address: Address) : BaseCommand<SendAddressResponse>(SendAddressResponse::class.java) {

    override fun execute(): SendAddressResponse {
        return api.saveAddress(address).execute().body()!!
    }
}
