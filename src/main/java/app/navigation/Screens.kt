/*
 * Builds the router's Screen descriptors for the app's destinations. Each factory pairs a string
 * key with a createFragment lambda, so the fragment or host is only built when that lambda is
 * invoked. Keys start with a ScreenKey value. Factories that take arguments usually append some of
 * them with string templates, so different argument values give different keys. Factories without
 * arguments, and a few that take arguments, use the bare ScreenKey string, so every call to them
 * yields the same key.
 */
package app.navigation

import app.address.AddressFragment
import app.address.AddressesListHost
import app.auth.login.LoginFragment
import app.developer.settings.DeveloperSettingsFragment
import app.menu.MenuFragment
import app.newcandidate.NewCandidateFragment
import app.newcandidate.VacanciesHost
import app.newcandidate.VacancyDetailsFragment
import app.orders.OrderDetailsFragment
import app.orders.OrderHistoryHost
import app.sales.SalesFragment
import app.userprofile.ClientCardHost
import app.userprofile.UserProfileFragment
import about.AboutFragment
import basket.BasketFragment
import bonuses.BonusesHost
import com.foodsoul.data.dto.FieldError
import com.foodsoul.data.dto.address.Address
import com.foodsoul.data.dto.auth.AuthDto
import com.foodsoul.data.dto.cart.CartItem
import com.foodsoul.data.dto.foods.Food
import com.foodsoul.data.dto.geolocation.GeoCoordinates
import com.foodsoul.data.dto.leftmenu.MenuTypeItem
import com.foodsoul.data.dto.locations.LocationModel
import com.foodsoul.data.dto.payment.ThreeDSecure
import com.foodsoul.data.dto.payment.Payment
import com.foodsoul.data.dto.payment.UrlBack
import com.foodsoul.data.dto.vacancies.ClientCardType
import chat.ChatHost
import feedback.view.FeedbackFragment
import geosearch.GeoSearchFragment
import geosearch.GeoSearchMode
import modifiers.ModifiersHost
import locations.LocationListFragment
import locations.LocationsFragment
import notifications.NotificationsFragment
import aboutapp.AboutAppHost
import order.process.ProcessOrderFragment
import additional.AdditionalHost
import router.Screen
import searchlocation.SearchLocationFragment
import app.auth.login.AuthCodeHost
import pickup.PickUpHost
import pickup.PickUpMapHost
import auth.AuthState
import auth.AuthType
import webpayment.WebPaymentFragment
import java.util.ArrayList

object Screens {

    /**
     * The key suffix is the string form of menuTypeItem, so each menu type gets its own key; with
     * the default it is "LocationFragment_" followed by MENU's string form.
     */
    fun location(menuTypeItem: MenuTypeItem = MenuTypeItem.MENU) = Screen(
        key = ScreenKey.LOCATION.key + "_$menuTypeItem",
        createFragment = {
            LocationsFragment.newInstance(menuTypeItem)
        },
    )

    /**
     * Only title, requestKey, updateDistrict and showMap go into the key; items does not. For
     * example, "City", "r1", false, true gives "LocationListFragment_City_r1_false_true", and two
     * calls that differ only in items produce equal keys.
     */
    fun locationList(
        title: String,
        items: ArrayList<LocationModel>?,
        requestKey: String,
        updateDistrict: Boolean,
        showMap: Boolean,
    ) = Screen(
        key = ScreenKey.LOCATION_SELECT.key + "_$title" + "_$requestKey" + "_$updateDistrict" + "_$showMap",
        createFragment = {
            LocationListFragment.newInstance(
                title,
                items,
                requestKey,
                updateDistrict,
                showMap
            )
        },
    )

    /**
     * The key is fixed and the fragment comes from create() with no arguments.
     */
    fun locationSelect() = Screen(
        key = ScreenKey.SEARCH_LOCATION.key,
        createFragment = {
            SearchLocationFragment.create()
        },
    )

    fun user() = Screen(
        key = ScreenKey.USER.key,
        createFragment = {
            UserProfileFragment.newInstance()
        },
    )

    fun login() = Screen(
        key = ScreenKey.LOGIN.key,
        createFragment = {
            LoginFragment.create()
        },
    )

    /**
     * The key combines the string forms of authDto and type. fieldsError, state and
     * isCaptchaEnabled are passed to the host but leave the key unchanged.
     */
    fun authCode(
        authDto: AuthDto,
        fieldsError: FieldError?,
        state: AuthState,
        type: AuthType,
        isCaptchaEnabled: Boolean
    ) = Screen(
        key = ScreenKey.AUTH_CODE.key + "_$authDto" + "_$type",
        createFragment = {
            AuthCodeHost.newInstance(
                authDto,
                fieldsError,
                state,
                type,
                isCaptchaEnabled
            )
        },
    )

    fun bonuses() = Screen(
        key = ScreenKey.BONUSES.key,
        createFragment = {
            BonusesHost.newInstance()
        },
    )

    /**
     * code and type reach ClientCardHost but not the key, so every client card screen shares the
     * bare CLIENT_CARD key.
     */
    fun clientCard(
        code: String?,
        type: ClientCardType
    ) = Screen(
        key = ScreenKey.CLIENT_CARD.key,
        createFragment = {
            ClientCardHost.newInstance(code, type)
        },
    )

    fun addressesList() = Screen(
        key = ScreenKey.ADDRESSES_LIST.key,
        createFragment = {
            AddressesListHost.newInstance()
        },
    )

    /**
     * The key embeds the string form of address, so it tells addresses apart only as far as their
     * string forms differ.
     */
    fun addressDetails(address: Address) = Screen(
        key = ScreenKey.ADDRESS_DETAILS.key + "_$address",
        createFragment = {
            AddressFragment.newInstance(address)
        },
    )

    fun pickUp() = Screen(
        key = ScreenKey.PICK_UP.key,
        createFragment = {
            PickUpHost.newInstance()
        },
    )

    /**
     * Both flags default to false, giving "PickupAddressMap_false_false". Each of the four flag
     * combinations yields its own key.
     */
    fun pickUpMap(showPickups: Boolean = false, showDistricts: Boolean = false) = Screen(
        key = ScreenKey.PICK_UP_MAP.key + "_$showPickups" + "_$showDistricts",
        createFragment = {
            PickUpMapHost.newInstance(showPickups, showDistricts)
        },
    )

    /**
     * The Double is turned into a string in the key, so 1500.0 gives "ProcessOrder_1500.0".
     */
    fun processOrder(orderPrice: Double) = Screen(
        key = ScreenKey.PROCESS_ORDER.key + "_$orderPrice",
        createFragment = {
            ProcessOrderFragment.newInstance(orderPrice)
        },
    )

    /**
     * Shares the WEB_PAYMENT prefix with webPayment3DSecure. The suffix is orderId followed by the
     * string form of urlBack.
     */
    fun webPaymentResult(
        orderId: String,
        urlBack: UrlBack,
    ) = Screen(
        key = ScreenKey.WEB_PAYMENT.key + "_$orderId" + "_$urlBack",
        createFragment = {
            WebPaymentFragment.newInstance(orderId, urlBack)
        },
    )

    /**
     * Uses the same WEB_PAYMENT prefix as webPaymentResult but builds the fragment through
     * newGooglePayInstance. Only the string form of threeDSecure tells its key apart.
     */
    fun webPayment3DSecure(
        threeDSecure: ThreeDSecure,
    ) = Screen(
        key = ScreenKey.WEB_PAYMENT.key + "_$threeDSecure",
        createFragment = {
            WebPaymentFragment.newGooglePayInstance(threeDSecure)
        },
    )

    /**
     * Shares the MODIFIERS prefix with cartModifiers, so the two keys differ only through the
     * string forms of food and cartItem.
     */
    fun foodModifiers(food: Food) = Screen(
        key = ScreenKey.MODIFIERS.key + "_$food",
        createFragment = {
            ModifiersHost.newFoodInstance(food)
        },
    )

    /**
     * Opens the modifiers host for an item already in the cart rather than a food entry, using
     * newCartItemInstance.
     */
    fun cartModifiers(cartItem: CartItem) = Screen(
        key = ScreenKey.MODIFIERS.key + "_$cartItem",
        createFragment = {
            ModifiersHost.newCartItemInstance(cartItem)
        },
    )

    fun menu() = Screen(
        key = ScreenKey.MENU.key,
        createFragment = {
            MenuFragment.create()
        },
    )

    /**
     * The key is fixed and the fragment comes from SalesFragment.newFragment().
     */
    fun sale() = Screen(
        key = ScreenKey.SALE.key,
        createFragment = {
            SalesFragment.newFragment()
        },
    )
    /**
     * Maps the REVIEWS key to FeedbackFragment.
     */
    fun reviews() = Screen(
        key = ScreenKey.REVIEWS.key,
        createFragment = {
            FeedbackFragment.newFragment()
        },
    )

    fun notifications() = Screen(
        key = ScreenKey.NOTIFICATION.key,
        createFragment = {
            NotificationsFragment.newInstance()
        },
    )

    fun orderHistory() = Screen(
        key = ScreenKey.ORDER_HISTORY.key,
        createFragment = {
            OrderHistoryHost.newInstance()
        },
    )

    /**
     * Reuses the ORDER_HISTORY prefix and adds the literal "_pay_order_" and the raw orderId, so
     * "42" gives "HistoryListFragment_pay_order_42". The payment argument goes to the host but not
     * into the key.
     */
    fun payOrder(orderId: String, payment: Payment) = Screen(
        key = ScreenKey.ORDER_HISTORY.key + "_pay_order_" + orderId,
        createFragment = {
            OrderHistoryHost.newPaymentInstance(orderId, payment)
        },
    )

    fun chat() = Screen(
        key = ScreenKey.CHAT.key,
        createFragment = {
            ChatHost.newInstance()
        },
    )

    /**
     * The key appends orderId, for example "HistoryOrderDetailsFragment_42", so each order gets
     * its own details key.
     */
    fun orderHistoryDetails(orderId: String) = Screen(
        key = ScreenKey.ORDER_HISTORY_DETAILS.key + "_$orderId",
        createFragment = {
            OrderDetailsFragment.newInstance(orderId)
        },
    )

    fun basket() = Screen(
        key = ScreenKey.BASKET.key,
        createFragment = {
            BasketFragment.newInstance()
        },
    )

    fun about() = Screen(
        key = ScreenKey.ABOUT.key,
        createFragment = {
            AboutFragment.newInstance()
        },
    )
    /**
     * The key is fixed and the screen is built through AdditionalHost.newInstance().
     */
    fun additional() = Screen(
        key = ScreenKey.ADDITIONAL.key,
        createFragment = {
            AdditionalHost.newInstance()
        },
    )

    fun vacancies() = Screen(
        key = ScreenKey.VACANCIES.key,
        createFragment = {
            VacanciesHost.newInstance()
        },
    )
    /**
     * The key appends vacancyId, for example "VacancyDetailsFragment_7".
     */
    fun vacancyDetails(vacancyId: String) = Screen(
        key = ScreenKey.VACANCY_DETAILS.key + "_$vacancyId",
        createFragment = {
            VacancyDetailsFragment.newInstance(vacancyId)
        },
    )

    /**
     * Keyed by vacancyId in the same way as vacancyDetails but under the NEW_CANDIDATE prefix, so
     * the two screens for one vacancy have different keys.
     */
    fun newCandidate(vacancyId: String) = Screen(
        key = ScreenKey.NEW_CANDIDATE.key + "_$vacancyId",
        createFragment = {
            NewCandidateFragment.newInstance(vacancyId)
        },
    )

    fun developerSettings() = Screen(
        key = ScreenKey.DEVELOPER_SETTINGS.key,
        createFragment = {
            DeveloperSettingsFragment.create()
        },
    )

    /**
     * startPoint and address may be null, and address defaults to null. None of the three
     * arguments enters the key, so every geo search screen has the bare GEO_SEARCH key.
     */
    fun geoSearch(
        startPoint: GeoCoordinates?,
        startType: GeoSearchMode,
        address: Address? = null
    ) = Screen(
        key = ScreenKey.GEO_SEARCH.key,
        createFragment = {
            GeoSearchFragment.newInstance(startPoint, startType, address)
        }
    )

    fun aboutApp() = Screen(
        key = ScreenKey.ABOUT_APP.key,
        createFragment = {
            AboutAppHost.newInstance()
        },
    )

    /**
     * Each constant's key string is the prefix that the factories above build their keys from. The
     * key strings are plain text and need not match the class that gets created, for example
     * CLIENT_CARD is "UserCardFragment".
     */
    enum class ScreenKey(val key: String) {
        LOCATION("LocationFragment"),
        LOCATION_SELECT("LocationListFragment"),
        SEARCH_LOCATION("SearchLocationFragment"),
        USER("UserFragment"),
        LOGIN("LoginFragment"),
        AUTH_CODE("AuthCodeFragment"),
        BONUSES("BonusesFragment"),
        CLIENT_CARD("UserCardFragment"),
        ADDRESSES_LIST("AddressesList"),
        ADDRESS_DETAILS("AddressDetails"),
        PICK_UP("PickupAddress"),
        PICK_UP_MAP("PickupAddressMap"),
        GEOLOCATION("Geolocation"),
        PROCESS_ORDER("ProcessOrder"),
        WEB_PAYMENT("WebPayment"),
        MENU("MenuFragment"),
        MODIFIERS("ModifiersFragment"),
        SALE("SalesFragment"),
        REVIEWS("FeedBackListFragment"),
        NOTIFICATION("NotificationListFragment"),
        ORDER_HISTORY("HistoryListFragment"),
        ORDER_HISTORY_DETAILS("HistoryOrderDetailsFragment"),
        CHAT("ChatMainFragment"),
        BASKET("BasketFragment"),
        ABOUT("AboutFragment"),
        ADDITIONAL("AdditionalFragment"),
        VACANCIES("VacanciesFragment"),
        VACANCY_DETAILS("VacancyDetailsFragment"),
        NEW_CANDIDATE("NewCandidateFragment"),
        DEVELOPER_SETTINGS("DeveloperSettingsFragment"),
        GEO_SEARCH("GeoSearchFragment"),
        ABOUT_APP("AboutAppFragment")
    }
}
