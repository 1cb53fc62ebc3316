package com.foodsoul.domain.exception

/** The chosen district or branch was not found on the server. */
class FindLocationException : Exception()
