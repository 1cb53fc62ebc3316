package com.foodsoul.domain.exception

/** The server rejected the access token: the device must authorize again. */
class WrongAccessKeyException : Exception()
