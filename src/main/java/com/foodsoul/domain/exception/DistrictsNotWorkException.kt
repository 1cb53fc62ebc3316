package com.foodsoul.domain.exception

/** No delivery district works now; the message says so. */
class DistrictsNotWorkException(override val message: String) : Exception(message)
