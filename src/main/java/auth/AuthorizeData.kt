/*
 * Holds one subscriber's id and its optional success and error callbacks.
 */
package auth

data class AuthorizeData(
        val id: Int,
        val success: ((jws: String) -> Unit)?,
        val error: ((msg: String) -> Unit)?
)
