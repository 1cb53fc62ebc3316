package com.foodsoul.domain.exception

import com.foodsoul.data.dto.FieldError

/** Signing up needs more client fields; carries the fields the server asks for. */
class ClientFieldsException(private val fields: FieldError?) : Exception() {

    fun fieldError(): FieldError? = fields
}
