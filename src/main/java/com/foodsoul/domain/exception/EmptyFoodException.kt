package com.foodsoul.domain.exception

/** The branch menu has no foods. */
class EmptyFoodException : Exception()
