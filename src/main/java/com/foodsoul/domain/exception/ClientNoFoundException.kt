package com.foodsoul.domain.exception

/** The client was not found on the server. */
class ClientNoFoundException : Exception()
