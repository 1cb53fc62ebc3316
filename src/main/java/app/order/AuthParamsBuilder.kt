package app.order

import json.JsonParams
import auth.AuthType
import com.foodsoul.data.dto.auth.AuthDto
import java.util.Locale

object AuthParamsBuilder {
    /**
     * Each optional field is added only when non-null, so missing values are left out of the
     * request rather than sent as null.
     */
    fun buildSignInParams(authDto: AuthDto) = JsonParams().apply {
        put("action", "sign_in")
        authDto.phone?.let { put("phone", it) }
        authDto.name?.let { put("name", it) }
        // Lowercasing with Locale.US keeps the gender value independent of the device locale.
        authDto.gender?.let { put("gender", it.name.lowercase(Locale.US)) }
        authDto.birthday?.let { put("date_of_birth", it) }
        authDto.captcha?.let { put("captcha", it) }
        authDto.code?.let { put("code", it) }
        authDto.referralCode?.let { put("referral_code", it) }
        // Only the SMS auth type adds the sms_code_force flag; other types send no such key.
        if (authDto.type == AuthType.SMS) {
            put("sms_code_force", "1")
        }
    }
}
