package com.foodsoul.data.dto.foods

import app.ui.expandable.GrandParentItem
import app.ui.expandable.ParentItem
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** A menu category with its foods and, once the menu is built, its sub-categories. */
class CategoryFood(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("sort") val sort: Int = 0,
    /** Id of the parent category; 0 for a root category. */
    @SerializedName("parent_id") val parentId: Int = 0,
    @SerializedName("name") val name: String = "",
    @SerializedName("image") val image: String? = null,
    var foods: MutableList<Food>? = null,
    @SerializedName("published") val published: Boolean = true,
    /** Virtual category made by the app (recommended, popular, favourites). */
    val custom: Boolean = false,
) : ParentItem<Food>, GrandParentItem<CategoryFood, Food>, Serializable {

    var subCategories: MutableList<CategoryFood>? = null

    /** Position of the category in the branch data list. */
    var index: Int = 0

    val isNotExistsParent: Boolean
        get() = parentId == 0

    override fun getChildList(): List<Food>? = foods

    override fun getParentList(): MutableList<CategoryFood>? = subCategories

    override fun isCustom(): Boolean = custom

    override fun getUniqueParameter(): Int = id
}
