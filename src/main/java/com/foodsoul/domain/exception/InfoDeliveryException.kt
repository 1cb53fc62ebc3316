package com.foodsoul.domain.exception

/** The server has no delivery information for the chosen branch and district. */
class InfoDeliveryException : Exception()
