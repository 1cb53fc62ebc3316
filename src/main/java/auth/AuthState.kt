package auth

/** What the code screen of a phone sign-in asks for: the code (PIN) or the client fields of a sign-up first. */
enum class AuthState {
    PIN,
    SIGN_UP,
}
