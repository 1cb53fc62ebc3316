package com.foodsoul.data.dto.specialOffers

import com.foodsoul.data.dto.cart.CartItem
import com.foodsoul.data.dto.foods.CategoryFood
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** Items and categories of one side (condition or action) of a special offer. */
data class OfferIds(
    /** Parameter ids of the items. */
    @SerializedName("items") val items: List<Int>? = null,
    /** Category ids. */
    @SerializedName("categories") val categories: List<Int>? = null,
) : Serializable {
    /** Basket lines built from [items] by the app. */
    var itemsCart: List<CartItem>? = null

    /** Categories resolved from [categories] by the app. */
    var categoriesFood: List<CategoryFood>? = null
}
