package com.foodsoul.domain.exception

/** The referral code does not exist. */
class ReferralCodeNotFountException : Exception()
