package comparators

import com.foodsoul.data.dto.foods.Food

/** Orders the foods of a category by their sort value, then by their place in the branch data. */
class FoodComparator : Comparator<Food> {

    /**
     * A lower sort comes first; equal sort values keep the order of the branch data.
     */
    override fun compare(first: Food, second: Food): Int =
        compareValuesBy(first, second, { it.sort }, { it.index })
}
