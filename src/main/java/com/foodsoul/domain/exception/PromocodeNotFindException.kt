package com.foodsoul.domain.exception

/** No special offer matches the promo code. */
class PromocodeNotFindException : Exception()
