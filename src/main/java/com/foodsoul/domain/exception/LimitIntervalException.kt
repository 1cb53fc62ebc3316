package com.foodsoul.domain.exception

/** The action was repeated too soon; the message says when it may be repeated. */
class LimitIntervalException(override val message: String) : Exception(message)
