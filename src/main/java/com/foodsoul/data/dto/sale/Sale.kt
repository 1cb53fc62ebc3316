package com.foodsoul.data.dto.sale

import com.foodsoul.data.dto.specialOffers.SpecialOffer

/** An informing special offer shown on the sales screen; remembers whether its details are open. */
class Sale(val specialOffer: SpecialOffer) {

    val id
        get() = specialOffer.id

    var isShowDetail: Boolean = false
}
