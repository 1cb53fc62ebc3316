/*
 * Callback that passes each promo offer response to its basket fragment's handler method.
 */
package basket

import com.foodsoul.data.ws.response.GetPromoOfferResponse

internal class PromoOfferHandler(private val fragment: BasketFragment) : (GetPromoOfferResponse) -> Unit {
	override fun invoke(response: GetPromoOfferResponse) {
		fragment.handlePromoOfferResponse(response)
	}
}
