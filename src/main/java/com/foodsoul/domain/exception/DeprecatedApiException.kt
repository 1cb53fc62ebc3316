package com.foodsoul.domain.exception

/** The server no longer supports this API version: the app must be updated. */
class DeprecatedApiException : Exception()
