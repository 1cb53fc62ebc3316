/*
 * Holds basket items together with three lists of special offers, which are private and default to
 * empty lists.
 */
package app.basket

import com.foodsoul.data.dto.cart.CartItem
import com.foodsoul.data.dto.specialOffers.SpecialOffer

data class BasketCache(
    val items: List<CartItem>,
    private val autoSpecialOffers: List<SpecialOffer> = ArrayList(),
    private val promoSpecialOffers: List<SpecialOffer> = ArrayList(),
    private val freeItemOffersWithoutItemsInBasket: List<SpecialOffer> = ArrayList()
)
