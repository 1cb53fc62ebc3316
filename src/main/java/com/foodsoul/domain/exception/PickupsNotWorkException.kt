package com.foodsoul.domain.exception

/** No pickup point works now; the message says so. */
class PickupsNotWorkException(override val message: String) : Exception(message)
