package com.foodsoul.domain.exception

/** The birthday can no longer be changed. */
class UpdateBirthdayException : Exception()
