/*
 * Wraps a special offer as a diff row whose change hash is the offer's own hash.
 */
package app.basket.adapter

import com.foodsoul.data.dto.specialOffers.SpecialOffer
import diff.DiffItem

class SpecialOfferItem(override val diffId: Int, val specialOffer: SpecialOffer) : DiffItem {

    override val hash: Int
        get() = specialOffer.hash
}
