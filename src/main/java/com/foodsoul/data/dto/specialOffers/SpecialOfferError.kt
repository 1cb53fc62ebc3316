package com.foodsoul.data.dto.specialOffers

/** Why a special offer cannot be applied to the basket. */
enum class SpecialOfferError {
    NONE,
    PROMO_COUNT,
    FIRST_PURCHASE,
    PROMO_REUSE,
    AUTHORIZED,
    WORK_WITH_BONUSES,
    DATE_WORK,
    DAY_WORK,
    TIME_WORK,
    SUM,
    ITEMS_IN_BASKET,
    CATEGORIES_IN_BASKET,
    PICKUP,
    DELIVERY,
    NO_ITEMS_FOR_FREE_ITEM,
    BIRTHDAY,
}
