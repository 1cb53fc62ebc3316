/*
 * Asks the server whether one-time special offers may still be used, and writes the answer back
 * onto the given offer objects.
 */
package api.request

import com.foodsoul.data.dto.specialOffers.SpecialOffer
import com.foodsoul.data.dto.specialOffers.SpecialOfferError
import com.foodsoul.data.ws.response.CheckOffersReuseResponse
import com.foodsoul.data.ws.response.SuccessResponse
import json.JsonArray
import json.JsonParams
import java.io.IOException

class CheckOffersReuseCommand(
    private val offers: List<SpecialOffer>
) : BaseCommand<SuccessResponse>(
    SuccessResponse::class.java
) {
    @Throws(IOException::class)
    override fun execute(): SuccessResponse {
        // Only offers that are not reusable need to be checked by the server
        val filteredOffers: MutableList<SpecialOffer> = mutableListOf()
        // Offers with `reuse` set are never sent and never changed.
        for (offer: SpecialOffer in offers) {
            if (!offer.reuse) {
                filteredOffers.add(offer)
            }
        }

        // If every offer is reusable, success is returned with no network call.
        if (filteredOffers.isEmpty()) {
            return SuccessResponse.success()
        }

        val params: JsonParams = JsonParams()
        val offerIds: JsonArray = JsonArray()
        for (offer: SpecialOffer in filteredOffers) {
            offerIds.add(offer.id)
        }

        // The server receives only the ids, as a JSON array under "offers_ids".
        params.put("offers_ids", offerIds)
        val response: CheckOffersReuseResponse = api.checkOffersReuse(params).execute().body()!!
        // A null `data` becomes an empty map, so every checked offer then falls into the
        // PROMO_REUSE branch.
        val result: Map<String, String> = response.data ?: mapOf()
        for (offer: SpecialOffer in filteredOffers) {
            // Only the exact string "true" clears the error. A missing id or any other value marks
            // the offer as reused.
            if ("true" == result.get(offer.id)) {
                offer.onlineOfferError = SpecialOfferError.NONE
            } else {
                offer.onlineOfferError = SpecialOfferError.PROMO_REUSE
                // `isApiChecked` is set only on the error branch; the NONE branch leaves it as it
                // was.
                offer.isApiChecked = true
            }
        }
        return SuccessResponse.success()
    }
}
