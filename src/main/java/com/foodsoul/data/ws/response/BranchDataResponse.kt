package com.foodsoul.data.ws.response

import com.foodsoul.data.dto.foods.CategoryFood
import com.foodsoul.data.dto.foods.CategoryModifiers
import com.foodsoul.data.dto.foods.Food
import com.foodsoul.data.dto.foods.Label
import com.foodsoul.data.dto.foods.MenuFood
import com.foodsoul.data.dto.settings.RegionalSettings
import com.foodsoul.data.dto.specialOffers.SpecialOffer
import com.google.gson.annotations.SerializedName

/** The branch menu: categories, foods, modifier groups, labels, special offers and regional settings. */
class BranchDataResponse : BaseResponse<BranchDataResponse.Data>() {

    /** Menu assembled on the device from this data; not part of the API answer. */
    @Transient
    var menuFood: MenuFood? = null

    val categories: MutableList<CategoryFood>?
        get() = data?.categoryFoods

    val modifiers: List<CategoryModifiers>?
        get() = data?.modifiers

    val labels: List<Label>?
        get() = data?.labels

    val specialOffers: List<SpecialOffer>?
        get() = data?.specialOffers

    val regionalSettings: RegionalSettings?
        get() = data?.regionalSettings

    /** Foods of the branch: only the published ones, or all of them (free items of offers may be unpublished). */
    fun getItems(onlyPublished: Boolean = true): List<Food> {
        val items = data?.items.orEmpty()
        return if (onlyPublished) items.filter { it.isPublished } else items
    }

    /** Payload of the branch data answer. */
    class Data(
        @SerializedName("categories")
        val categoryFoods: MutableList<CategoryFood>? = null,
        @SerializedName("items")
        val items: List<Food>? = null,
        @SerializedName("modifiers")
        val modifiers: List<CategoryModifiers>? = null,
        @SerializedName("labels")
        val labels: List<Label>? = null,
        @SerializedName("special_offers")
        val specialOffers: List<SpecialOffer>? = null,
        @SerializedName("regional_settings")
        val regionalSettings: RegionalSettings? = null
    )
}
