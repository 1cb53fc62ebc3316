package com.foodsoul.domain.exception

/** A server error meant for developers; it is not shown to the user. */
class DebugErrorException(override val message: String) : Exception(message)
