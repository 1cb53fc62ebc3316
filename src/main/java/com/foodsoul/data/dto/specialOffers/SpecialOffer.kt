package com.foodsoul.data.dto.specialOffers

import com.foodsoul.data.dto.DeliveryMethod
import com.foodsoul.data.dto.foods.DaysOfWeek
import com.google.gson.annotations.SerializedName
import diff.DiffItem
import java.io.Serializable
import java.util.Calendar
import java.util.Date
import java.util.Objects

/** A special offer of the branch: its kind, conditions and the result of the online checks. */
data class SpecialOffer(
    @SerializedName("id") val id: String = "",
    @SerializedName("name") val name: String? = null,
    @SerializedName("description") val description: String? = null,
    @SerializedName("image") val image: String? = null,
    @SerializedName("promo_code") val promoCode: String? = null,
    @SerializedName("type") val type: SpecialOfferType? = null,
    @SerializedName("operating_mode") val operatingMode: OperationMode? = null,
    /** Amount (fixed types) or percent (percent types). */
    @SerializedName("discount") val discount: Double? = null,
    @SerializedName("ids") val ids: SpecialOfferIds? = null,
    /** Items needed in the basket for one application of the offer. */
    @SerializedName("count_items_for_condition") val countItemsForCondition: Int = 1,
    /** Free items given per application. */
    @SerializedName("count_items_for_action") val countItemsForAction: Int? = null,
    /** Any one of the condition items (or categories) is enough. */
    @SerializedName("one_item_from_conditions") val oneItemFromConditions: Boolean = false,
    /** Automatic percent discount shown in the menu as an old price. */
    @SerializedName("automatic_old_cost_for_items") val automaticOldCostForItems: Boolean = false,
    @SerializedName("use_only_one_time") val useOnlyOneTime: Boolean = false,
    @SerializedName("use_only_birthday") val useOnlyBirthday: Boolean = false,
    @SerializedName("first_purchase_enabled") val firstPurchaseEnabled: Boolean = false,
    @SerializedName("authorized_users_enabled") val authorizedUsersEnabled: Boolean = false,
    @SerializedName("work_with_pay_bonuses_enabled") val workWithPayBonusesEnabled: Boolean = true,
    @SerializedName("accrual_bonuses_enabled") val accrualBonusesEnabled: Boolean = true,
    /** The client may use the offer again; false needs a server check. */
    @SerializedName("reuse") val reuse: Boolean = true,
    @SerializedName("from_sum") val fromSum: Double? = null,
    @SerializedName("to_sum") val toSum: Double? = null,
    /** The sum range is checked against the condition items only ... */
    @SerializedName("from_to_sums_items_from_conditions") val fromToSumsItemsFromConditions: Boolean = false,
    /** ... when the sum type is "for conditions". */
    @SerializedName("type_sum_for_conditions") val isTypeSumForConditions: Boolean = false,
    @SerializedName("date_available") val dateAvailable: Date? = null,
    @SerializedName("date_expiration") val dateExpiration: Date? = null,
    @SerializedName("days_of_week") val daysOfWeek: DaysOfWeek? = null,
    @SerializedName("time_period") val timePeriod: SpecialOfferTimePeriod? = null,
    @SerializedName("delivery_method") val deliveryMethod: DeliveryMethod? = null,
) : DiffItem, Serializable {

    /** The online checks (first purchase, reuse, birthday) were done. */
    @Transient
    var apiChecked: Boolean = false

    /** Same as [apiChecked]. */
    @set:JvmName("setIsApiChecked")
    var isApiChecked: Boolean
        get() = apiChecked
        set(value) {
            apiChecked = value
        }

    /** Result of the online checks; null or NONE when they passed. */
    @Transient
    var onlineOfferError: SpecialOfferError? = null

    /** The promo offer works with the current basket (set by the basket footer). */
    @Transient
    var offerPromoWork: Boolean = false

    val isInforming: Boolean
        get() = operatingMode == OperationMode.INFORMING

    val isAutomatic: Boolean
        get() = operatingMode == OperationMode.AUTOMATIC

    val isPromo: Boolean
        get() = operatingMode == OperationMode.PROMO

    val isFreeItemType: Boolean
        get() = SpecialOfferTypeParser.isFreeItem(type)

    val isDiscount: Boolean
        get() = SpecialOfferTypeParser.isDiscount(type)

    val isFixedDiscountType: Boolean
        get() = type?.name?.startsWith("FIXED_") == true

    val isPercentDiscountType: Boolean
        get() = type?.name?.startsWith("PERCENT_") == true

    val isNextItemType: Boolean
        get() = type?.name?.contains("NEXT_ITEM") == true

    val isMinPriceItemType: Boolean
        get() = type?.name?.contains("MINIMUM_COST") == true

    /** Discount on the listed items or on the items of the listed categories. */
    val isOnItemsType: Boolean
        get() = type?.name?.contains("DISCOUNT_ON_ITEMS") == true

    fun fromCategories(): Boolean = type?.name?.endsWith("FROM_CATEGORIES") == true

    /** Items the offer is counted on: the condition of a free-item offer, the action of a discount. */
    val offerIds: OfferIds?
        get() = if (isFreeItemType) ids?.condition else ids?.action

    /** Parameter ids of the items the offer gives or discounts. */
    val itemsActionIds: List<Int>
        get() = ids?.action?.items.orEmpty()

    /** Some condition must be confirmed by the server (first purchase, one-time use, birthday). */
    val isNeedToApiCheck: Boolean
        get() = firstPurchaseEnabled || !reuse || useOnlyBirthday

    override val diffId: Int
        get() = id.hashCode()

    override val hash: Int
        get() = Objects.hash(id, name, promoCode, discount, offerPromoWork, onlineOfferError)

    /** Not expired. */
    fun isItVisible(): Boolean = dateExpiration?.let { it.time > System.currentTimeMillis() } ?: true

    fun isDateWork(calendar: Calendar): Boolean {
        val time = calendar.timeInMillis
        return (dateAvailable?.let { time >= it.time } ?: true) &&
            (dateExpiration?.let { time <= it.time } ?: true)
    }

    /** The day of [calendar] is one of [daysOfWeek] (1 = Monday ... 7 = Sunday); true when none are set. */
    fun isDayWork(calendar: Calendar): Boolean {
        val days = daysOfWeek?.days
        if (days.isNullOrEmpty()) return true
        val day = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1
        return days.any { it.trim().toIntOrNull() == day }
    }

    fun isTimeWork(calendar: Calendar): Boolean = timePeriod?.contains(calendar) ?: true

    /** Keeps the online check results of [offer] (the same offer loaded earlier). */
    fun setOnlineParameters(offer: SpecialOffer) {
        apiChecked = offer.apiChecked
        onlineOfferError = offer.onlineOfferError
        offerPromoWork = offer.offerPromoWork
    }
}
