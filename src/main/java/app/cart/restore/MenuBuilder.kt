/*
 * Builds the displayed menu from flat food and category lists and changes the given categories in
 * place. createMenu first adds or drops the recommended, popular and favorites categories. It then
 * buckets published foods by category id, sorts each bucket and attaches it to its published
 * category. Finally it nests child categories under published roots, discarding empty ones and
 * sorting every level. Special categories must exist before foods are assigned, and foods must be
 * assigned before the empty checks in buildMenuFood run.
 */
package app.cart.restore

import android.util.SparseArray

import app.android.ext.forEach

import app.android.ext.CollectionUtils
import app.android.ext.ResourceUtils
import app.android.ext.isEmpty
import app.android.ext.removeAll

import com.foodsoul.data.dto.foods.CategoryFood
import com.foodsoul.data.dto.foods.Food
import com.foodsoul.data.dto.foods.MenuFood

import comparators.CategoryComparator
import comparators.FoodComparator

import java.util.Collections

import ru.foodsoul.c7802.R

class MenuBuilder {
    private val categoryComparator = CategoryComparator()
    private val foodComparator = FoodComparator()

    /**
     * Special categories are matched by localized name, not by id, so an existing category with
     * the same name prevents a new one from being added. Favorites is added only when
     * favoriteItems has entries, and an existing favorites category is removed when it has none.
     */
    private fun addSpecialCategories(categories: MutableList<CategoryFood>, favoriteItems: List<Int>?) {
        val recommendedName = ResourceUtils.getString(R.string.menu_category_recommended)
        if (categories.find { it.name == recommendedName } == null) {
            categories.add(
                CategoryFood(
                    CategoryIds.recommendedId,
                    -3,
                    0,
                    recommendedName,
                    null,
                    null,
                    true,
                    true
                )
            )
        }

        val popularName = ResourceUtils.getString(R.string.menu_category_popular)
        if (categories.find { it.name == popularName } == null) {
            categories.add(
                CategoryFood(
                    CategoryIds.popularId,
                    -2,
                    0,
                    popularName,
                    null,
                    null,
                    true,
                    true
                )
            )
        }

        val favoritesName = ResourceUtils.getString(R.string.menu_category_favorites)
        val favoritesExisting = categories.find { it.name == favoritesName }
        if (favoritesExisting == null && !favoriteItems.isNullOrEmpty()) {
            categories.add(
                CategoryFood(
                    CategoryIds.favoritesId,
                    -1,
                    0,
                    favoritesName,
                    null,
                    null,
                    true,
                    true
                )
            )
        } else if (favoriteItems.isNullOrEmpty() && favoritesExisting != null) {
            categories.remove(favoritesExisting)
        }
    }

    private fun buildMenuFood(categories: MutableList<CategoryFood>): MenuFood {
        // Roots are indexed before grouping because groupCategoriesByParent removes food-less
        // child categories from this same list.
        val categoriesMap = indexRootCategories(categories)
        val groupedByParent = groupCategoriesByParent(categories)
        // With no children to nest, the flat list itself is cleaned, sorted and returned, so this
        // path does not filter categories by published.
        if (groupedByParent.isEmpty) {
            removeEmptyCategories(categories)
            sortCategories(categories)
            return MenuFood(categories)
        }
        val categoriesToRemove = mutableListOf<Int>()
        // Only published roots are walked, so a child whose parent is not among them never reaches
        // the result. Example: root A has foods, root B has none but has child C with foods; both
        // stay, with C as B's only subcategory. A root with neither foods nor children is dropped.
        categoriesMap.forEach { id, root ->
            val childCategories = groupedByParent[root.id]
            removeEmptyCategories(childCategories)
            val hasChildren = CollectionUtils.isNullOrEmpty(childCategories)
            val hasFoods = CollectionUtils.isNullOrEmpty(root.foods)
            if (hasChildren && hasFoods) {
                categoriesToRemove.add(id)
            } else {
                sortCategories(childCategories)
                root.subCategories = childCategories
            }
        }
        // Removal waits until the walk over categoriesMap has finished.
        categoriesMap.removeAll(categoriesToRemove)
        val mainCategoriesFoods = mutableListOf<CategoryFood>()
        categoriesMap.forEach { _, category ->
            mainCategoriesFoods.add(category)
        }
        sortCategories(mainCategoriesFoods)
        return MenuFood(mainCategoriesFoods)
    }

    /**
     * Keys are category ids plus the three CategoryIds values. Besides its own category, a food
     * goes into the recommended bucket when options.recommend is true, the popular bucket when
     * popularSort is above 0, and the favorites bucket when its id is in favoriteItems. The same
     * Food object is shared across those buckets.
     */
    private fun groupFoodsByCategory(foods: List<Food>, favoriteItems: List<Int>?): SparseArray<MutableList<Food>> =
        SparseArray<MutableList<Food>>().apply {
            foods.forEach { food ->
                // Skip unpublished food items
                if (!food.isPublished) return@forEach
                val categoryFoods = get(food.categoryId)?.apply {
                    add(food)
                } ?: mutableListOf(food)
                put(food.categoryId, categoryFoods)
                if (food.options?.recommend == true) {
                    val recommendFoods = get(CategoryIds.recommendedId)?.apply {
                        add(food)
                    } ?: mutableListOf(food)
                    put(CategoryIds.recommendedId, recommendFoods)
                }
                if (food.popularSort > 0) {
                    val popularFoods = get(CategoryIds.popularId)?.apply {
                        add(food)
                    } ?: mutableListOf(food)
                    put(CategoryIds.popularId, popularFoods)
                }
                if (favoriteItems?.contains(food.id) == true) {
                    val favoriteFoods = get(CategoryIds.favoritesId)?.apply {
                        add(food)
                    } ?: mutableListOf(food)
                    put(CategoryIds.favoritesId, favoriteFoods)
                }
            }
        }

    /**
     * Root categories are skipped. Children without foods are removed from the caller's list as a
     * side effect, and the remaining children are grouped under their parentId.
     */
    private fun groupCategoriesByParent(categories: MutableList<CategoryFood>) =
        SparseArray<MutableList<CategoryFood>>().apply {
            val iterator = categories.listIterator()
            while (iterator.hasNext()) {
                val category = iterator.next()
                if (category.isNotExistsParent) continue
                if (CollectionUtils.isNullOrEmpty(category.foods)) {
                    iterator.remove()
                    continue
                }
                get(category.parentId)?.apply {
                    add(category)
                } ?: run {
                    put(category.parentId, mutableListOf(category))
                }
            }
        }

    private fun indexRootCategories(categories: List<CategoryFood>) =
        SparseArray<CategoryFood>().apply {
            categories
                .filter { it.isNotExistsParent && it.published }
                .forEach { put(it.id, it) }
        }

    private fun removeEmptyCategories(categories: MutableList<CategoryFood>?) {
        if (categories == null) return
        val iterator = categories.listIterator()
        while (iterator.hasNext()) {
            val category = iterator.next()
            if (CollectionUtils.isNullOrEmpty(category.foods)) iterator.remove()
        }
    }

    /**
     * Unpublished categories and categories without a bucket keep whatever foods they already had.
     * Matched buckets are sorted with FoodComparator before being attached.
     */
    private fun assignFoodsToCategories(
        categories: List<CategoryFood>,
        categoriesFoods: SparseArray<MutableList<Food>>,
    ) {
        categories.forEach { category ->
            // Skip unpublished categories
            if (!category.published) return@forEach
            val foods = categoriesFoods[category.id]
            if (foods.isNullOrEmpty()) return@forEach
            sortFoods(foods)
            category.foods = foods
        }
    }

    /**
     * The foods list is only read, while categories is changed in place and its objects are reused
     * in the returned MenuFood.
     */
    fun createMenu(
        foods: List<Food>,
        categories: MutableList<CategoryFood>,
        favoriteItems: List<Int>?,
    ): MenuFood {
        addSpecialCategories(categories, favoriteItems)
        assignFoodsToCategories(categories, groupFoodsByCategory(foods, favoriteItems))
        return buildMenuFood(categories)
    }

    private fun sortCategories(categories: MutableList<CategoryFood>?) {
        if (categories != null) {
            Collections.sort(categories, categoryComparator)
        }
    }

    private fun sortFoods(foods: MutableList<Food>) {
        Collections.sort(foods, foodComparator)
    }
}
