package com.foodsoul.domain.exception

/** The branch does not accept orders at this time. */
class WorkTimeException : Exception()
