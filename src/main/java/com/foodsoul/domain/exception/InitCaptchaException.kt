package com.foodsoul.domain.exception

/** The server asks for a captcha before signing in. */
class InitCaptchaException : Exception()
