package com.foodsoul.domain.exception

/** The client or device is blocked; carries the blocked user id and the phone to call about it. */
class DeviceBlockedException(val userId: String?, val phone: String?) : Exception() {

    /** Text shown in the "blocked" message: the blocked user id. */
    fun details(): String? = userId
}
