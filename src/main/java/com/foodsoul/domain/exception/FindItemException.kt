package com.foodsoul.domain.exception

/** An item of the basket no longer exists; the message names it. */
class FindItemException(override val message: String) : Exception(message)
