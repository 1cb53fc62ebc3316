/*
 * Looks up a promo offer by the code the user entered.
 */
package api.request

import com.foodsoul.data.ws.response.GetPromoOfferResponse
import json.JsonParams
import java.io.IOException

class GetPromoOfferCommand(
    private val promocode: String
) : BaseCommand<GetPromoOfferResponse>(
    GetPromoOfferResponse::class.java
) {
    @Throws(IOException::class)
    override fun execute(): GetPromoOfferResponse {
        val params: JsonParams = JsonParams()
        // The code is sent unchanged under "promo_code".
        params.put("promo_code", promocode)
        return api.promoOffer(params).execute().body()!!
    }
}
