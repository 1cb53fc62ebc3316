/*
 * Maps the numeric error code in a shop-API response to the domain exception the screens handle.
 * Only convert does any work: it reads the response's error, passes on its message, its details
 * map or its fields where an exception takes them, and falls back to UnknownException for any code
 * it does not list. The code constants are public, so other code can compare against the same
 * values.
 */
package app.network2

import com.foodsoul.data.ws.response.BaseResponse
import com.foodsoul.domain.exception.CartNotArrayException
import com.foodsoul.domain.exception.ChainNotWorkException
import com.foodsoul.domain.exception.ClientFieldsException
import com.foodsoul.domain.exception.ClientNoFoundException
import com.foodsoul.domain.exception.DebugErrorException
import com.foodsoul.domain.exception.DeprecatedApiException
import com.foodsoul.domain.exception.DeviceBlockedException
import com.foodsoul.domain.exception.DistrictsNotWorkException
import com.foodsoul.domain.exception.FindItemException
import com.foodsoul.domain.exception.FindLocationException
import com.foodsoul.domain.exception.FindOrderInLastDaysException
import com.foodsoul.domain.exception.FoodNotStockException
import com.foodsoul.domain.exception.IncorrectPhoneException
import com.foodsoul.domain.exception.InfoDeliveryException
import com.foodsoul.domain.exception.InitCaptchaException
import com.foodsoul.domain.exception.LimitConnectionsException
import com.foodsoul.domain.exception.LimitIntervalException
import com.foodsoul.domain.exception.PickupsNotWorkException
import com.foodsoul.domain.exception.PromocodeNotFindException
import com.foodsoul.domain.exception.ReferralCodeHaveOrdersException
import com.foodsoul.domain.exception.ReferralCodeNotFountException
import com.foodsoul.domain.exception.ReferralCodeRegistrationException
import com.foodsoul.domain.exception.ServerException
import com.foodsoul.domain.exception.SessionException
import com.foodsoul.domain.exception.SessionNotFountException
import com.foodsoul.domain.exception.UnknownException
import com.foodsoul.domain.exception.UpdateBirthdayException
import com.foodsoul.domain.exception.UserBonusesException
import com.foodsoul.domain.exception.WorkTimeException
import com.foodsoul.domain.exception.WrongAccessKeyException
import com.foodsoul.domain.exception.WrongCaptchaException

/** Turns the error of a shop-API answer into the domain exception that the screens handle. */
object ResponseErrorMapper {

    /**
     * The error codes as they arrive in error.code; each value has exactly one branch in convert.
     */
    const val SERVER_ERROR = 1
    const val WRONG_ACCESS_KEY = 2
    const val SESSION_NOT_FOUND = 3
    const val SESSION_ERROR = 4
    const val DEPRECATED_API = 5
    const val DEVICE_BLOCKED = 6
    const val CHAIN_NOT_WORK = 7
    const val DISTRICTS_NOT_WORK = 8
    const val PICKUPS_NOT_WORK = 9
    const val WORK_TIME = 10
    const val INFO_DELIVERY = 11
    const val FIND_LOCATION = 12
    const val FIND_ITEM = 13
    const val FOOD_NOT_STOCK = 14
    const val CART_NOT_ARRAY = 15
    const val PROMOCODE_NOT_FOUND = 16
    const val USER_BONUSES = 17
    const val CLIENT_NOT_FOUND = 18
    const val CLIENT_FIELDS = 19
    const val UPDATE_BIRTHDAY = 20
    const val INCORRECT_PHONE = 21
    const val INIT_CAPTCHA = 22
    const val WRONG_CAPTCHA = 23
    const val LIMIT_INTERVAL = 24
    const val LIMIT_CONNECTIONS = 25
    const val ORDER_NOT_IN_LAST_DAYS = 26
    const val REFERRAL_CODE_NOT_FOUND = 27
    const val REFERRAL_CODE_HAVE_ORDERS = 28
    const val REFERRAL_CODE_REGISTRATION = 29
    const val DEBUG_ERROR = 30

    /**
     * The exception is returned, not thrown; the caller decides how to raise or deliver it.
     */
    fun convert(response: BaseResponse<*>): Throwable {
        val error = response.error
        // Message and details fall back to empty, so exceptions that take them never get null from
        // a missing error.
        val message = error?.message.orEmpty()
        val details = error?.details.orEmpty()
        // A code that is not listed, for example 42, gives UnknownException("42"); a response with
        // no error at all gives UnknownException("0").
        return when (error?.code) {
            SERVER_ERROR -> ServerException(message)
            WRONG_ACCESS_KEY -> WrongAccessKeyException()
            SESSION_NOT_FOUND -> SessionNotFountException()
            SESSION_ERROR -> SessionException()
            DEPRECATED_API -> DeprecatedApiException()
            // Both the user id and the phone come from details and are null when the server left
            // them out.
            DEVICE_BLOCKED -> DeviceBlockedException(details["user_id"], details["phone"])
            CHAIN_NOT_WORK -> ChainNotWorkException()
            DISTRICTS_NOT_WORK -> DistrictsNotWorkException(message)
            PICKUPS_NOT_WORK -> PickupsNotWorkException(message)
            WORK_TIME -> WorkTimeException()
            INFO_DELIVERY -> InfoDeliveryException()
            FIND_LOCATION -> FindLocationException()
            FIND_ITEM -> FindItemException(message)
            // The name defaults to empty, and a count or need that is missing or not an integer
            // defaults to 0. For example, a count of "2" and a need of "5" give 2 and 5, while a
            // count of "abc" gives 0.
            FOOD_NOT_STOCK -> FoodNotStockException(
                details["name"].orEmpty(),
                details["count"]?.toIntOrNull() ?: 0,
                details["need"]?.toIntOrNull() ?: 0
            )
            CART_NOT_ARRAY -> CartNotArrayException()
            PROMOCODE_NOT_FOUND -> PromocodeNotFindException()
            USER_BONUSES -> UserBonusesException(message)
            CLIENT_NOT_FOUND -> ClientNoFoundException()
            // error is known to be non-null here because its code matched, so its fields are
            // passed as they are.
            CLIENT_FIELDS -> ClientFieldsException(error.fields)
            UPDATE_BIRTHDAY -> UpdateBirthdayException()
            INCORRECT_PHONE -> IncorrectPhoneException()
            INIT_CAPTCHA -> InitCaptchaException()
            WRONG_CAPTCHA -> WrongCaptchaException()
            // Only some exceptions carry the server's message: the server, districts, pickups,
            // item, bonuses, interval and debug errors.
            LIMIT_INTERVAL -> LimitIntervalException(message)
            LIMIT_CONNECTIONS -> LimitConnectionsException()
            ORDER_NOT_IN_LAST_DAYS -> FindOrderInLastDaysException()
            REFERRAL_CODE_NOT_FOUND -> ReferralCodeNotFountException()
            REFERRAL_CODE_HAVE_ORDERS -> ReferralCodeHaveOrdersException()
            REFERRAL_CODE_REGISTRATION -> ReferralCodeRegistrationException()
            DEBUG_ERROR -> DebugErrorException(message)
            else -> UnknownException((error?.code ?: 0).toString())
        }
    }
}
