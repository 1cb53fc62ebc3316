package com.foodsoul.domain.exception

/** The restaurant chain is switched off. */
class ChainNotWorkException : Exception()
