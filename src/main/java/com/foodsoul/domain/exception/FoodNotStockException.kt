package com.foodsoul.domain.exception

/** Not enough of a food is in stock: its name, the count left and the count ordered. */
class FoodNotStockException(val name: String, val count: Int, val need: Int) : Exception()
