package com.foodsoul.domain.exception

/** A referral code can only be used by a client without orders. */
class ReferralCodeHaveOrdersException : Exception()
