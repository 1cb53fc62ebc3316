package com.foodsoul.data.dto.cart

import java.io.Serializable

/** A special offer applied to a basket line or to a menu parameter. */
data class CartSpecialOffer(
    val name: String = "",
    /** Number of items of the line the discount applies to. */
    val forCount: Int = 0,
    /** Amount per item for [CartSpecialOfferType.DISCOUNT_FIXED], percent for DISCOUNT_PERCENT. */
    val discountAmount: Double = 0.0,
    val type: CartSpecialOfferType = CartSpecialOfferType.DISCOUNT_PERCENT,
    /** Already taken off the price and shown as an old price, not as a discount. */
    val showInOldPrice: Boolean = false,
    /** Comes from a "discount on the next item" offer. */
    val isNextItemType: Boolean = false,
) : Serializable
