package com.foodsoul.domain.exception

/** The sign-in session is invalid: the session is reset and sign-in repeated. */
class SessionException : Exception()
