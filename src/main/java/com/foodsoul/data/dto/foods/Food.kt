package com.foodsoul.data.dto.foods

import app.ui.expandable.UniqueItem
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** A menu item with its parameters, plus the counters the menu keeps for it. */
data class Food(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("category_id") val categoryId: Int = 0,
    @SerializedName("name") val name: String? = null,
    @SerializedName("description") val description: String? = null,
    @SerializedName("image") val image: String? = null,
    @SerializedName("published") val isPublished: Boolean = true,
    @SerializedName("sort") val sort: Int = 0,
    /** Position in the "popular" category; 0 when the food is not popular. */
    @SerializedName("popular_sort") val popularSort: Int = 0,
    @SerializedName("options") val options: FoodOptions? = null,
    @SerializedName("cart_settings") val cartSettings: CartSettings? = null,
    @SerializedName("bonuses") val bonuses: FoodBonuses? = null,
    @SerializedName("labels_id") val labelsId: List<String>? = null,
    @SerializedName("parameters") val parameters: List<FoodParameter>? = null,
) : UniqueItem, Serializable {

    /** Position of the food in the branch data list. */
    var index: Int = 0

    /** Labels resolved from [labelsId]. */
    val labels: MutableList<Label> = mutableListOf()

    /** Count of [chosenParameter] added from the menu and not yet put into the basket line. */
    var parameterCount: Int = 0

    /** Quantity chosen on the modifiers screen. */
    var modifierCount: Int = 1

    var chosenParameterPosition: Int = 0
        set(value) {
            field = value
            assignedParameter = null
        }

    private var assignedParameter: FoodParameter? = null

    /** The parameter at [chosenParameterPosition], unless another one was assigned. */
    @get:JvmName("chosenParameterValue")
    var chosenParameter: FoodParameter
        get() = assignedParameter
            ?: parameters?.getOrNull(chosenParameterPosition)
            ?: parameters?.firstOrNull()
            ?: FoodParameter()
        set(value) {
            assignedParameter = value
        }

    /** Getter form of [chosenParameter]. */
    fun getChosenParameter(): FoodParameter = chosenParameter

    val chosenParameterId: Int
        get() = chosenParameter.parameterId

    val isChosenParameterWithModifiers: Boolean
        get() = chosenParameter.modifiersCount > 0

    fun incParameterCount() {
        if (parameterCount < MAX_COUNT) parameterCount++
    }

    fun decParameterCount() {
        if (parameterCount > 0) parameterCount--
    }

    fun clearParameterCount() {
        parameterCount = 0
    }

    /** Copy with its own parameters, keeping the menu counters. */
    fun clone(): Food = copy(parameters = parameters?.map { it.cloneDeep() }).also { copy ->
        copy.index = index
        copy.labels.addAll(labels)
        copy.parameterCount = parameterCount
        copy.modifierCount = modifierCount
        copy.chosenParameterPosition = chosenParameterPosition
        copy.assignedParameter = assignedParameter?.cloneDeep()
    }

    override fun getUniqueParameter(): Int = id

    private companion object {
        const val MAX_COUNT = 99
    }
}
