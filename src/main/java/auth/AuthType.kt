package auth

/** How the sign-in code reaches the user: by SMS or by a phone call. */
enum class AuthType {
    SMS,
    CALL,
}
