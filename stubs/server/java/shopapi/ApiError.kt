// Stand-in for the FoodSoul shop API: part of the in-memory server that the tests and the README example start.
package shopapi

/** A failed request: the server answers it with `error` {code, message, fields} in the envelope. */
class ApiError(
    val code: Int,
    message: String,
    val fields: List<String>? = null,
) : RuntimeException(message)
