package com.foodsoul.domain.exception

/** An item (of the basket, a vacancy) no longer exists; the message names it. */
class FindItemException(override val message: String) : Exception(message)
