package com.foodsoul.data.dto.auth

import auth.AuthType
import com.foodsoul.data.dto.Gender
import java.io.Serializable

/** What the user entered to sign in or sign up by phone, carried to the code screen. */
data class AuthDto(
    var phone: String? = null,
    var name: String? = null,
    var gender: Gender? = null,
    /** Date of birth as the API takes it. */
    var birthday: String? = null,
    var captcha: String? = null,
    /** Code received by SMS or call. */
    var code: String? = null,
    var referralCode: String? = null,
    var type: AuthType? = null,
) : Serializable
