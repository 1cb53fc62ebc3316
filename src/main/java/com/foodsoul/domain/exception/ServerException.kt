package com.foodsoul.domain.exception

/** A server error whose message is shown to the user as is. */
class ServerException(override val message: String) : Exception(message)
