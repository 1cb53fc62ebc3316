package com.foodsoul.domain.exception

/** The referral code can only be used when registering. */
class ReferralCodeRegistrationException : Exception()
