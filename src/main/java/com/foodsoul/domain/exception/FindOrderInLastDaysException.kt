package com.foodsoul.domain.exception

/** The order was not found among the recent orders. */
class FindOrderInLastDaysException : Exception()
