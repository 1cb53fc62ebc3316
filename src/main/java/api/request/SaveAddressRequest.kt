package api.request

import com.foodsoul.data.dto.address.Address
import com.foodsoul.data.ws.response.SendAddressResponse

class SaveAddressRequest(private val address: Address) : BaseCommand<SendAddressResponse>(SendAddressResponse::class.java) {

    override fun execute(): SendAddressResponse {
        return getApi().saveAddress(address).execute().body()!!
    }
}
