package api.request

import com.foodsoul.data.ws.response.AddressesResponse

class AddressesRequest : BaseCommand<AddressesResponse>(AddressesResponse::class.java) {

    override fun getCacheKey(): String {
        return "GetAddressesCommand_" + chainId + mCityId + "}"
    }

    override fun execute(): AddressesResponse {
        return getApi().addresses(timestamp = timestamp).execute().body()!!
    }
}
