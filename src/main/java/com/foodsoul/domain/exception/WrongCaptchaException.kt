package com.foodsoul.domain.exception

/** The captcha answer was wrong. */
class WrongCaptchaException : Exception()
