package com.foodsoul.data.dto.cart

import com.foodsoul.data.dto.foods.CartSettings
import com.foodsoul.data.dto.foods.Food
import com.foodsoul.data.dto.foods.FoodBonuses
import com.foodsoul.data.dto.foods.FoodParameter
import diff.DiffItem
import java.io.Serializable
import java.util.Objects
import kotlin.random.Random

/** A basket line: a food parameter with its chosen modifiers, a count and the offers applied. */
class CartItem(
    val foodId: Int = 0,
    val categoryId: Int = 0,
    val name: String = "",
    val image: String? = null,
    val bonuses: FoodBonuses? = null,
    var cartSettings: CartSettings = CartSettings(),
    val chosenParameter: FoodParameter = FoodParameter(),
    var count: Int = 1,
    /** Given for free by a special offer ([offerId]). */
    var isFreeItem: Boolean = false,
    var offerId: String? = null,
    var timestampCreate: Long = 0L,
    /** Identity of the line; kept by [clone] so that copies shown in lists find the real line. */
    override val diffId: Int = Random.nextInt(),
) : DiffItem, Serializable {

    /** A line of [count] items of [parameter] of [food]; the parameter is copied with its chosen modifiers. */
    constructor(food: Food, parameter: FoodParameter, count: Int = 1) : this(
        foodId = food.id,
        categoryId = food.categoryId,
        name = food.name.orEmpty(),
        image = food.image,
        bonuses = food.bonuses,
        cartSettings = food.cartSettings ?: CartSettings(),
        chosenParameter = parameter.cloneDeep(),
        count = count,
    )

    val parameterId: Int
        get() = chosenParameter.parameterId

    override val hash: Int
        get() = Objects.hash(hashWithOfferId(true), chosenParameter.specialOffers, cartSettings, bonuses)

    fun incCount() {
        if (count < MAX_COUNT) count++
    }

    fun decCount() {
        if (count > 0) count--
    }

    /** Copy of the line with the same [diffId] and its own parameter. */
    fun clone(): CartItem = CartItem(
        foodId, categoryId, name, image, bonuses, cartSettings, chosenParameter.cloneDeep(),
        count, isFreeItem, offerId, timestampCreate, diffId,
    )

    /** The other line holds the same thing (parameter, modifiers, price, free-item offer). */
    fun isClone(other: CartItem): Boolean = hashWithOfferId(false) == other.hashWithOfferId(false)

    fun clearItemOffers() {
        chosenParameter.clearItemOffers()
    }

    fun addSpecialOffers(offer: CartSpecialOffer) {
        chosenParameter.addSpecialOffers(offer)
    }

    /**
     * Key of the line content: parameter, price, chosen modifiers with their prices, free flag,
     * plus the count when [withCount] and the offer id when [withOfferId].
     */
    fun hashWithOfferId(withCount: Boolean, withOfferId: Boolean = true): String = buildString {
        append(parameterId).append(':').append(chosenParameter.cost)
        chosenParameter.categoryModifiers.orEmpty()
            .flatMap { it.modifiers.orEmpty() }
            .filter { it.count > 0 }
            .sortedBy { it.id }
            .forEach { append('|').append(it.id).append('x').append(it.count).append('@').append(it.cost) }
        append(if (isFreeItem) "|free" else "|paid")
        if (withOfferId) append("|offer:").append(offerId)
        if (withCount) append("|count:").append(count)
    }

    override fun toString(): String =
        "CartItem(diffId=$diffId, foodId=$foodId, name=$name, ${hashWithOfferId(true)})"

    private companion object {
        const val MAX_COUNT = 99
    }
}
