package com.foodsoul.domain.exception

/** The request could not reach the server (no connection, timeout or an unreadable answer). */
class NoInternetException : Exception()
