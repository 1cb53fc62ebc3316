package comparators

import com.foodsoul.data.dto.foods.CategoryFood

/** Orders menu categories by their sort value, then by their place in the branch data. */
class CategoryComparator : Comparator<CategoryFood> {

    /**
     * A lower sort comes first; equal sort values keep the order of the branch data.
     */
    override fun compare(first: CategoryFood, second: CategoryFood): Int =
        compareValuesBy(first, second, { it.sort }, { it.index })
}
