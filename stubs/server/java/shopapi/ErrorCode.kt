// Stand-in for the FoodSoul shop API: part of the in-memory server that the tests and the README example start.
package shopapi

/** Error codes of the shop API; the same numbers as app.network2.ResponseErrorMapper reads. */
object ErrorCode {
    const val SERVER_ERROR = 1
    const val WRONG_ACCESS_KEY = 2
    const val SESSION_NOT_FOUND = 3
    const val DEPRECATED_API = 5
    const val FIND_LOCATION = 12
    const val FIND_ITEM = 13
    const val CART_NOT_ARRAY = 15
    const val PROMOCODE_NOT_FOUND = 16
    const val USER_BONUSES = 17
    const val CLIENT_FIELDS = 19
    const val UPDATE_BIRTHDAY = 20
    const val INCORRECT_PHONE = 21
    const val INIT_CAPTCHA = 22
    const val ORDER_NOT_IN_LAST_DAYS = 26
}
