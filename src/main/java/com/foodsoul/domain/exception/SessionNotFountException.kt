package com.foodsoul.domain.exception

/** The server does not know the client's session: the client must sign in again. */
class SessionNotFountException : Exception()
