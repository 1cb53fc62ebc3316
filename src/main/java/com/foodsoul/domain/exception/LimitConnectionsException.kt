package com.foodsoul.domain.exception

/** Too many connections to the server at once. */
class LimitConnectionsException : Exception()
