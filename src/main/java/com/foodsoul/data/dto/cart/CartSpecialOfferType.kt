package com.foodsoul.data.dto.cart

/** How the discount of a special offer applied to a basket line is expressed. */
enum class CartSpecialOfferType {
    /**
     * discountAmount is taken off each item, so 50 on two items takes off 100.
     */
    DISCOUNT_FIXED,
    DISCOUNT_PERCENT,
}
