package com.foodsoul.data.dto.foods

/** The menu built from branch data: root categories with foods and sub-categories. */
data class MenuFood(
    val categories: List<CategoryFood> = emptyList(),
)
