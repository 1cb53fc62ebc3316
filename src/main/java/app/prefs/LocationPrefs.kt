/*
 * Holds the user's chosen country, city, district and pickup address in the location_pref file and
 * derives ordering, formatting and server values from them. The country and country list are
 * stored as JSON, while the city, district and pickup address are stored as ids and resolved
 * against the country's city list and the city's branch lists. Each resolved object is kept in
 * memory after the first read, and the setters update that cache and the file together.
 * currentBranch picks the active branch, and chain id, branch id, currency rounding and canOrder
 * follow from it. The zone drives the API and documents URLs.
 */
package app.prefs

import app.android.ext.ResourceUtils
import app.network.ApiFactory
import com.foodsoul.data.dto.BaseBranch
import com.foodsoul.data.dto.PickupAddress
import com.foodsoul.data.dto.delivery.DeliveryInfo
import com.foodsoul.data.dto.locations.City
import com.foodsoul.data.dto.locations.Country
import com.foodsoul.data.dto.locations.District
import ru.foodsoul.c7802.R
import java.util.TimeZone

object LocationPrefs : BasePrefs() {

    val instance get() = this

    private const val KEY_COUNTRY = "KEY_1"
    private const val KEY_CITY_ID = "KEY_2"
    private const val KEY_DISTRICT_ID = "KEY_3"
    private const val KEY_PICKUP_ADDRESS_ID = "KEY_7"
    private const val KEY_COUNTRIES = "KEY_9"
    private const val KEY_ZONE = "KEY_10"
    private const val KEY_CHAIN_ID = "KEY_11"

    private const val API_URL_FORMAT = "https://%1\$s.shop.example/api/shop/v28/"
    private const val API_TEST_URL_FORMAT = "https://%1\$s.shop-dev.example/api/shop/v28/"
    private const val DOCUMENTS_URL_FORMAT =
        "https://%1\$s.shop.example/documents/singleton?company_id=%2\$s&mode=chain"

    /**
     * Filled on first read and replaced only by the matching setter; once set, they are not
     * re-read from the file.
     */
    private var cachedCity: City? = null
    private var cachedDistrict: District? = null
    private var cachedCountries: List<Country>? = null
    private var cachedCountry: Country? = null
    private var cachedPickupAddress: PickupAddress? = null

    /**
     * False whenever any part of the regional settings chain is missing.
     */
    private val phoneMaskSettings: Boolean
        get() = SettingsPreferences.regionalSettings?.info?.options?.phoneMask ?: false

    val currentCity: City?
        get() {
            if (cachedCity == null) {
                // Returns null when no id is stored; otherwise it looks for a city whose id, as
                // text, equals the stored string.
                val strCityId: String = getString(KEY_CITY_ID, null) ?: return null
                cachedCity = country?.cityList?.firstOrNull { it.id.toString() == strCityId }
            }
            return cachedCity
        }

    val countries: List<Country>?
        get() {
            if (cachedCountries == null) {
                // The list is stored wrapped in DataListCountry because getObject needs a single
                // class to parse into.
                cachedCountries = getObject(KEY_COUNTRIES, DataListCountry::class.java)?.list
            }
            return cachedCountries
        }

    val country: Country?
        get() {
            if (cachedCountry == null) {
                cachedCountry = getObject(KEY_COUNTRY, Country::class.java)
            }
            return cachedCountry
        }

    val costFormat: String
        get() = country?.format?.cost ?: ""

    val bonusSymbol: String
        get() = country?.bonusCurrency?.symbol ?: ""

    val currencyLabel: String
        get() = readCurrencySymbol()

    val currencyCode: String
        get() = country?.currency?.code ?: ""

    /**
     * 0 when no city resolves, and the same holds for districtId and branchId below.
     */
    val cityId: Int
        get() = currentCity?.id ?: 0

    val dateFormat: String
        get() = country?.format?.date ?: "HH:mm dd/MM/yyyy"

    /**
     * Strips the hour pattern and every letter a, then trims, so the default "HH:mm dd/MM/yyyy"
     * gives "dd/MM/yyyy".
     */
    val timeFormat: String
        get() = dateFormat.replace("HH:mm", "").replace("a", "").trim()

    val currencyRound: Int
        get() = currentBranch?.cityCurrency?.round ?: 0

    val districtId: Int
        get() = district?.id ?: 0

    val branchId: Int
        get() = currentBranch?.branchId ?: 0

    /**
     * The zone fills the first placeholder and the chain id the second.
     */
    val documentsUrl: String
        get() = String.format(DOCUMENTS_URL_FORMAT, zone, getChainId())

    val district: District?
        get() {
            if (cachedDistrict == null) {
                // A cleared selection is stored as the text "null", so this fallback and a cleared
                // value both match no district id.
                val districtID = getString(KEY_DISTRICT_ID, null) ?: "null"
                cachedDistrict = currentCity?.districts?.firstOrNull { it.id.toString() == districtID }
            }
            return cachedDistrict
        }

    /**
     * Falls back to the stored zone, and then to the resource default, when no country is set.
     */
    val zone: String
        get() = country?.zone ?: pointZoneName

    val timeZone: TimeZone
        get() {
            val city = currentCity
            // Uses the device's default zone id when the city has none; TimeZone.getTimeZone
            // returns GMT for an id it does not recognise.
            val timeZoneStr = city?.timeZone ?: TimeZone.getDefault().id
            return TimeZone.getTimeZone(timeZoneStr)
        }

    /**
     * Returns the mask only when regional settings enable it or force is true; getPhoneRegex below
     * follows the same rule for the regex.
     */
    fun getPhoneMask(force: Boolean = false): String? {
        return if (phoneMaskSettings || force) country?.phoneRule?.mask else null
    }

    fun getPhoneRegex(force: Boolean = false): String? {
        var phoneRegex: String? = null
        if (phoneMaskSettings || force) {
            val phoneRule = country?.phoneRule
            phoneRegex = phoneRule?.regularExpression
        }
        return phoneRegex
    }

    val pickupAddress: PickupAddress?
        get() {
            if (cachedPickupAddress == null) {
                val pickupAddressId = getString(KEY_PICKUP_ADDRESS_ID, null) ?: "null"
                cachedPickupAddress = currentCity?.pickupAddresses?.firstOrNull { it.id.toString() == pickupAddressId }
            }
            return cachedPickupAddress
        }

    val firstPickupAddress: PickupAddress?
        get() = currentCity?.pickupAddresses?.firstOrNull()

    val deliveryInfo: DeliveryInfo?
        get() = (district ?: firstDistrict)?.deliveryInfo

    val firstDistrict: District?
        get() = currentCity?.districts?.firstOrNull()

    val pickupAddresses: List<PickupAddress>?
        get() = currentCity?.pickupAddresses

    val apiUrl: String
        get() {
            val zone = zone
            // A set system property wins and is used as a prefix followed by the zone and the API
            // path; otherwise the test or production format takes the zone as its first
            // placeholder.
            return if (System.getProperty(ApiFactory.API_URL_PROPERTY) != null) {
                System.getProperty(ApiFactory.API_URL_PROPERTY) + "$zone/api/shop/v28/"
            } else if (SettingsPreferences.isTestServer) {
                String.format(API_TEST_URL_FORMAT, zone)
            } else {
                String.format(API_URL_FORMAT, zone)
            }
        }

    val currencyRoundDigits: Int
        get() = currencyRound

    val pointZoneName: String
        get() = getString(KEY_ZONE, null) ?: ResourceUtils.getString(R.string.point_zone)

    override val prefsName: String
        get() = "location_pref"

    val isPickupSelected: Boolean
        get() = currentBranch is PickupAddress

    /**
     * Priority is the selected district, then the selected pickup address, then the city's first
     * district, then its first pickup address; null when the city has neither.
     */
    val currentBranch: BaseBranch?
        get() {
            if (district != null) {
                return district
            } else if (pickupAddress != null) {
                return pickupAddress
            }
            val districtsCount = currentCity?.districts?.size ?: 0
            if (districtsCount > 0) {
                return firstDistrict
            }
            val pickupAddressesCount = currentCity?.pickupAddresses?.size ?: 0
            return if (pickupAddressesCount > 0) {
                firstPickupAddress
            } else null
        }

    /**
     * True only when the selected district's id appears in the current city's district list.
     */
    private val cityHasSelectedDistrict: Boolean
        get() {
            currentCity?.districts?.let { districts ->
                if (districts.isNotEmpty()) {
                    districts.forEach { district ->
                        if (district.id == this.district?.id) {
                            return true
                        }
                    }
                }
            }
            return false
        }

    private val cityHasSelectedPickupAddress: Boolean
        get() {
            currentCity?.pickupAddresses?.let { pickupAddresses ->
                if (pickupAddresses.isNotEmpty()) {
                    pickupAddresses.forEach { pickupAddress ->
                        if (pickupAddress.id == this.pickupAddress?.id) {
                            return true
                        }
                    }
                }
            }
            return false
        }

    val isDistrictSelected: Boolean
        get() = currentBranch is District

    /**
     * Clears a stored district that does not belong to the current city and reports false; a
     * missing or matching district gives true.
     */
    fun validateDistrict(): Boolean {
        val selectedDistrict = cityHasSelectedDistrict
        if (district != null && !selectedDistrict) {
            setDistrict(null)
            return false
        }
        return true
    }

    /**
     * Reads only and never clears; true when nothing is selected or the selection belongs to the
     * current city.
     */
    fun hasValidPickupAddress(): Boolean {
        val selectedPickupAddress = cityHasSelectedPickupAddress
        return pickupAddress == null || selectedPickupAddress
    }

    /**
     * Needs a positive chain id and a positive branch id, and the branch's own id must also be
     * positive.
     */
    val canOrder: Boolean
        get() = getChainId() > 0 && branchId > 0 && (currentBranch?.id ?: 0) > 0

    /**
     * True when the city has no pickup addresses and at least one district; hasOnlyPickupAddresses
     * below is the mirror case.
     */
    val hasOnlyDistricts: Boolean
        get() = (currentCity?.pickupAddresses?.size ?: 0) == 0 && (currentCity?.districts?.size ?: 0) >= 1

    val hasOnlyPickupAddresses: Boolean
        get() = (currentCity?.districts?.size ?: 0) == 0 && (currentCity?.pickupAddresses?.size ?: 0) >= 1

    fun setChainId(chainId: Int) = setInt(KEY_CHAIN_ID, chainId)

    fun setCurrentCity(value: City?) {
        cachedCity = value
        // A null city is written as the text "null", which matches no id when read back.
        setString(KEY_CITY_ID, value?.id.toString())
    }

    fun setCountries(value: List<Country>?) {
        cachedCountries = value
        setString(KEY_COUNTRIES, DataListCountry(value).toJson())
    }

    fun setCountry(value: Country?) {
        cachedCountry = value
        setString(KEY_COUNTRY, value.toJson())
    }

    fun setDistrict(value: District?) {
        cachedDistrict = value
        setString(KEY_DISTRICT_ID, value?.id.toString())
    }

    fun setPickupAddress(value: PickupAddress?) {
        cachedPickupAddress = value
        setString(KEY_PICKUP_ADDRESS_ID, value?.id.toString())
    }

    fun setZone(zone: String) = setString(KEY_ZONE, zone)

    /**
     * Zone and settings chain id are read before super.clear() wipes the file and are written back
     * after it. The null setters that follow reset the in-memory caches that the wipe does not
     * touch.
     */
    override fun clear() {
        val zone = pointZoneName
        val chainId = getChainId(true)
        super.clear()
        setZone(zone)
        setChainId(chainId)
        setCountries(null)
        setCountry(null)
        setCurrentCity(null)
        setDistrict(null)
        setPickupAddress(null)
    }

    fun hasMultipleLocations(): Boolean {
        // An unknown country list counts as multiple and an empty one as none. More than one
        // country counts as multiple; a single country counts only when it has more than one city.
        return when {
            countries == null -> true
            countries?.size == 0 -> false
            (countries?.size ?: 0) > 1 -> true
            else -> {
                var hasMultipleCities = false
                for (country in countries!!) {
                    if ((country.cityList?.size ?: 0) > 1) {
                        hasMultipleCities = true
                        break
                    }
                }
                hasMultipleCities
            }
        }
    }

    private fun readCurrencySymbol(): String {
        var result = ""
        country?.currency?.currencyText?.symbol?.let { symbol ->
            result = symbol
        }
        return result
    }

    fun clearSelection() {
        setCountries(null)
        setCountry(null)
        setCurrentCity(null)
        setDistrict(null)
        setPickupAddress(null)
    }

    /**
     * With fromSettings, reads the stored chain id or the resource default; otherwise uses the
     * current branch's chain id and falls back to that settings value.
     */
    fun getChainId(fromSettings: Boolean = false): Int {
        if (fromSettings) {
            return getInt(KEY_CHAIN_ID, ResourceUtils.getInteger(R.integer.point_chain_id))
        }
        return currentBranch?.chainId ?: getChainId(true)
    }

    /**
     * Wrapper that lets the country list be written and read as one JSON object.
     */
    private data class DataListCountry(val list: List<Country>?)
}
