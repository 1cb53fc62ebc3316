package com.foodsoul.domain.exception

/** The server could not read the basket sent with the order. */
class CartNotArrayException : Exception()
