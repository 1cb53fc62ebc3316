package com.foodsoul.domain.exception

/** The bonuses cannot be used with this basket; the message says why. */
class UserBonusesException(override val message: String) : Exception(message)
