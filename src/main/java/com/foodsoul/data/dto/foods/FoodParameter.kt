package com.foodsoul.data.dto.foods

import com.foodsoul.data.dto.cart.CartSpecialOffer
import com.foodsoul.data.dto.cart.CartSpecialOfferType
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** A variant of a food (size, weight) with its price, nutrition and modifier groups. */
data class FoodParameter(
    @SerializedName("id") val parameterId: Int = 0,
    @SerializedName("name") val name: String? = null,
    /** Weight/volume text shown under the food name. */
    @SerializedName("full_description") val fullDescription: String? = null,
    @SerializedName("cost") val cost: Double = 0.0,
    /** Fixed bonuses accrued per item; 0 means the percent rule applies. */
    @SerializedName("bonuses") val bonuses: Double = 0.0,
    @SerializedName("calories") val calories: Double? = null,
    @SerializedName("proteins") val proteins: Double? = null,
    @SerializedName("fats") val fats: Double? = null,
    @SerializedName("carbohydrates") val carbohydrates: Double? = null,
    /** Ids of the modifier groups of branch data that apply to this parameter. */
    @SerializedName("modifiers_groups_id") val modifiersGroupsId: List<Int>? = null,
) : Serializable {

    /** Modifier groups linked from [modifiersGroupsId]; their modifiers' counts are the chosen ones. */
    var categoryModifiers: List<CategoryModifiers>? = null

    /** Special offers applied to this parameter (menu old price) or to the basket line holding it. */
    val specialOffers: MutableList<CartSpecialOffer> = mutableListOf()

    private val chosenModifiers: List<Modifier>
        get() = categoryModifiers.orEmpty().flatMap { it.modifiers.orEmpty() }.filter { it.count > 0 }

    /** Total count of the chosen modifiers. */
    val modifiersCount: Int
        get() = chosenModifiers.sumOf { it.count }

    val isRequiredModifiers: Boolean
        get() = categoryModifiers?.any { it.isRequired } == true

    /** Same parameter with the same modifiers chosen in the same counts. */
    fun sameWithParameter(other: FoodParameter): Boolean =
        parameterId == other.parameterId && modifiersKey() == other.modifiersKey()

    private fun modifiersKey(): List<Pair<Int, Int>> =
        chosenModifiers.map { it.id to it.count }.sortedWith(compareBy({ it.first }, { it.second }))

    /**
     * Price factor of the offers shown as an old price (automatic percent discounts): they are
     * already taken off the price, so basket discounts skip them. 1.0 when [useOriginalPrice].
     */
    fun discountFactor(useOriginalPrice: Boolean = false): Double {
        if (useOriginalPrice) return 1.0
        val percent = specialOffers
            .filter { it.showInOldPrice && it.type == CartSpecialOfferType.DISCOUNT_PERCENT }
            .maxOfOrNull { it.discountAmount } ?: 0.0
        return 1.0 - percent.coerceIn(0.0, 100.0) / 100.0
    }

    /** Price of one item, with the chosen modifiers unless [addModPrices] is false. */
    fun getCalculatedPrice(addModPrices: Boolean = true): Double =
        getCalculatedPriceFull(1, addModPrices)

    /**
     * Price of [quantity] items: the parameter cost times quantity plus, when [addModPrices], the
     * chosen modifiers, multiplied by the quantity only when [modifiersMultiplier] is true.
     */
    fun getCalculatedPriceFull(
        quantity: Int = 1,
        addModPrices: Boolean = true,
        useOriginalPrice: Boolean = false,
        modifiersMultiplier: Boolean? = null,
    ): Double {
        val price = cost * discountFactor(useOriginalPrice) * quantity
        if (!addModPrices) return price
        val modifiersPrice = chosenModifiers.sumOf { it.count * it.getCalculatedPrice(this, useOriginalPrice) }
        return price + modifiersPrice * (if (modifiersMultiplier == true) quantity else 1)
    }

    fun clearItemOffers() {
        specialOffers.clear()
    }

    fun addSpecialOffers(offer: CartSpecialOffer) {
        specialOffers.add(offer)
    }

    /** Copy with its own offers and modifier groups, so counts written on it stay on it. */
    fun cloneDeep(): FoodParameter = copy().also { copy ->
        copy.categoryModifiers = categoryModifiers?.map { it.cloneDeep() }
        copy.specialOffers.addAll(specialOffers)
    }

    /** Same as [cloneDeep]: a copy never shares modifier counts with the menu. */
    fun clone(): FoodParameter = cloneDeep()
}
