package com.foodsoul.domain.exception

/** An error code the app does not know; the message names it. */
class UnknownException(override val message: String) : Exception(message)
