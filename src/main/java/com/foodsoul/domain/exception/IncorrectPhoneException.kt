package com.foodsoul.domain.exception

/** The phone number is not valid. */
class IncorrectPhoneException : Exception()
