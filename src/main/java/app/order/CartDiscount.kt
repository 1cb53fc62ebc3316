/*
 * Computes the money discount a cart gets from its items' special offers. calculateBasketDiscount
 * sums the discounts of items whose settings allow a discount and that pass the optional filter.
 * It caps that sum at the filtered cart total from BonusCalculator and rounds the result.
 * calculateItemDiscount prices one item by adding, for each special offer, either a fixed amount
 * or a percentage of the item price.
 */
package app.order

import app.android.ext.roundPrice
import app.basket.CartManager
import com.foodsoul.data.dto.cart.CartItem
import com.foodsoul.data.dto.cart.CartSpecialOffer
import com.foodsoul.data.dto.cart.CartSpecialOfferType

/**
 * Расчет скидок в корзине
 */
object CartDiscount {

    /**
     * Расчет скидки для корзины пользователя
     * */
    fun calculateBasketDiscount(basket: CartManager, filter: ((CartItem) -> Boolean)? = null): Double {
        // The capped value is rounded again, so callers get a rounded price even when the cap
        // selects the unrounded filtered total.
        return calculateCappedDiscount(basket, filter).roundPrice()
    }

    /**
     * Расчет скидки для корзины пользователя, с ограничением скидки (не более суммы корзины)
     * */
    private fun calculateCappedDiscount(basket: CartManager, filter: ((CartItem) -> Boolean)?): Double {
        val totalSum = BonusCalculator.sumFilteredItems(basket, filter)
        // An empty or zero-sum selection yields no discount, so a zero or negative total is never
        // handed back as a discount by the cap below.
        if (totalSum <= 0) return 0.0

        // Only items whose cartSettings allow a discount are counted; a null filter admits every
        // such item.
        val totalDiscount = sumItemDiscounts(basket) { cartItem ->
            cartItem.cartSettings.discount && (filter?.invoke(cartItem) == true || filter == null)
        }.roundPrice()

        // Example: a filtered total of 300 against 350 of offer discounts returns 300.
        return if (totalDiscount > totalSum) totalSum else totalDiscount
    }
    /**
     * Сумма скидки на предложения для указанной корзины
     * */
    private fun sumItemDiscounts(basket: CartManager, filter: ((CartItem) -> Boolean)?): Double {
        return basket.items
            .filter { filter == null || filter(it) }
            .sumOf { calculateItemDiscount(it) }
    }

    /**
     * Расчет скидки применяемой в рамках спец предложения
     */
    fun calculateItemDiscount(cartItem: CartItem, withCount: Boolean = true): Double {
        // Items with a count below 1 get no discount at all.
        if (cartItem.count < 1) return 0.0
        return cartItem.chosenParameter.specialOffers.sumOf { specialOffer: CartSpecialOffer ->
            if (specialOffer.forCount < 1 || specialOffer.showInOldPrice) 0.0
            else {
                // Offers with forCount below 1 or shown as an old price add 0. withCount
                // multiplies by the offer's forCount, not by the item count; false prices a single
                // unit.
                val discountCount = if (withCount) specialOffer.forCount else 1

                // A fixed offer adds discountAmount per unit, so 50 with forCount 2 gives 100.
                if (specialOffer.type == CartSpecialOfferType.DISCOUNT_FIXED) {
                    println("dfklklvdklvkldklv 1")
                    println(specialOffer.discountAmount)
                    specialOffer.discountAmount * discountCount
                } else {
                    println("dfklklvdklvkldklv 2")
                    println("hkkhhkhgj: ${specialOffer.isNextItemType}")
                    // Modifier prices go into the base price when the item multiplies modifiers or
                    // the offer is not a next-item type.
                    val withModifiers = (cartItem.cartSettings.modifiersMultiplier || !specialOffer.isNextItemType)
                    val specialOfferItemPrice = BonusCalculator.getItemPrice(
                        cartItem,
                        discountCount,
                        addModPrices = withModifiers
                    )
                    // Here discountAmount is a percent: a base price of 400 with 15 gives 60.
                    specialOfferItemPrice * specialOffer.discountAmount / 100
                }
            }
        }.also {
            println("dfklklvdklvkldklv: $it")
        }
    }
}
