package com.foodsoul.data.dto.specialOffers

/** Groups special-offer types; also reads a type given as its API name (e.g. from order history). */
object SpecialOfferTypeParser {

    /** The type of the API name [type] ("percent_discount_on_items"), or null. */
    fun parse(type: String?): SpecialOfferType? =
        SpecialOfferType.values().firstOrNull { it.name.equals(type, ignoreCase = true) }

    fun isFreeItem(type: SpecialOfferType?): Boolean =
        type?.name?.startsWith("FREE_ITEM") == true

    fun isFreeItem(type: String?): Boolean = isFreeItem(parse(type))

    fun isDiscount(type: SpecialOfferType?): Boolean =
        type?.name?.let { it.startsWith("FIXED_DISCOUNT") || it.startsWith("PERCENT_DISCOUNT") } == true

    fun isDiscount(type: String?): Boolean = isDiscount(parse(type))
}
