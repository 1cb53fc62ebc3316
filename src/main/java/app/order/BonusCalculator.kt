/*
 * Computes the basket's money figures from CartManager items, CartDiscount and stored settings:
 * item prices and payables, raw and filtered sums, delivery fee, checkout total, bonus accrual and
 * how many bonuses a client may spend. Every sum starts from getItemPayable with per-item
 * discounts off, added up by sumItems or sumFilteredItems. Basket-level discounts are then
 * subtracted through CartDiscount.calculateBasketDiscount, optionally limited by one of the
 * private filter objects. The bonuses being spent arrive as bonusesToPay and lower the
 * free-delivery base, the minimum-sum base, the total and, in demo mode, the accrual. The object
 * keeps no fields of its own; its results follow the current values in SettingsPreferences,
 * UserPreferences and LocationPrefs.
 */
package app.order

import app.android.ext.isZero
import app.android.ext.roundDouble
import app.basket.CartManager
import app.prefs.LocationPrefs
import app.prefs.SettingsPreferences
import app.prefs.UserPreferences
import com.foodsoul.data.dto.cart.CartItem

/**
 * 💎 Калькулятор бонусов и сумм корзины.
 *
 * • Источник: [CartManager], [CartDiscount], [SettingsPreferences], [UserPreferences].
 */
object BonusCalculator {

    /**
     * 💡 Начисляемые бонусы, уменьшенные пропорционально списанным.
     * • Формула: бонусы × (S − бонусы к списанию) / S, где S — сумма позиций за вычетом скидок корзины.
     */
    private fun getBonusesShare(
        basket: CartManager,
        accrualBonuses: Double,
        bonusesToPay: Double
    ): Double {
        // S is the undiscounted item sum minus the whole-basket discount; for example, accrual 50,
        // S 1000 and 200 bonuses spent give 50 × 800 / 1000 = 40.
        val totalSum = sumItems(basket)
        val sumWithDiscounts = totalSum - CartDiscount.calculateBasketDiscount(basket)
        // Guards the division below, so a zero base yields no accrual instead of a non-finite
        // value.
        if (sumWithDiscounts.isZero()) return 0.0
        return (accrualBonuses * (sumWithDiscounts - bonusesToPay)) / sumWithDiscounts
    }

    private fun sumAccrualBonuses(basket: CartManager): Double {
        // The percent setting becomes a fraction, so 5 turns into 0.05; a missing setting gives no
        // percentage accrual.
        val bonusPercent = (SettingsPreferences.bonusItemsPercent ?: 0.0) / 100f
        // Only items whose bonuses allow accrual count; items with null bonuses are skipped.
        val items = basket.items.filter { it.bonuses?.accrual == true }
        var result = 0.0
        items.forEach { item ->
            result += when {
                // A positive fixed bonus on the chosen parameter takes precedence over the
                // percentage regardless of price, e.g. 10 bonuses at count 3 give 30.
                item.chosenParameter.bonuses > 0 ->
                    (item.chosenParameter.bonuses * item.count)
                // Both this branch and the else branch take the percentage of the payable after
                // per-item discounts, e.g. 5% of 400 is 20.
                item.cartSettings.discount ->
                    (getItemPayable(item) * bonusPercent)
                else ->
                    getItemPayable(item) * bonusPercent
            }
        }
        return result
    }

    private fun getMaxWithdrawable(basket: CartManager): Double {
        val withdrawableSum = sumFilteredItems(basket, WithdrawnItemPredicate)
        val itemsPercent = SettingsPreferences.bonusesSettings?.ruleSettings?.withdraw?.items ?: 0
        val percent = itemsPercent.toFloat() / 100f
        // Example: withdrawable items worth 1000, their basket discount 100 and a 50% rule give
        // 450, rounded by roundDouble.
        return ((withdrawableSum - CartDiscount.calculateBasketDiscount(basket, WithdrawnItemFilter)) * percent).roundDouble()
    }

    fun getUsableBonuses(basket: CartManager): Double {
        val balance = UserPreferences.clientBalance
        // A zero balance returns at once without computing the cap.
        if (balance.isZero()) return 0.0
        // A balance of 300 with a cap of 450 returns 300; a balance of 600 returns 450.
        return minOf(balance.roundDouble(), getMaxWithdrawable(basket))
    }

    fun getFreeDeliveryBase(basket: CartManager, bonusesToPay: Double): Double {
        val freeDelivery = sumFilteredItems(basket, FreeDeliveryPredicate)
        var freeDeliveryBase = freeDelivery - CartDiscount.calculateBasketDiscount(basket, FreeDeliveryFilter)
        // Spent bonuses lower the free-delivery base only when the freeDelivery setting is
        // explicitly true; null settings leave the base untouched.
        if (SettingsPreferences.bonusesSettings?.freeDelivery == true) freeDeliveryBase -= bonusesToPay
        return freeDeliveryBase
    }

    fun getMinimumSumBase(basket: CartManager, bonusesToPay: Double): Double {
        val minSum = sumFilteredItems(basket, MinimumSumPredicate)
        val minSumBase = minSum - CartDiscount.calculateBasketDiscount(basket, MinimumSumFilter)
        // Opposite default to the free-delivery base: bonuses are subtracted unless minimumSum is
        // explicitly false, so missing settings subtract them.
        return minSumBase - (if (SettingsPreferences.bonusesSettings?.minimumSum == false) 0.0 else bonusesToPay)
    }

    /**
     * 💎 Начисление бонусов за заказ.
     * • Если хоть одна акция корзины запрещает начисление — 0.
     * • При включённом флаге в [SettingsPreferences] начисление уменьшается пропорционально списанным бонусам.
     */
    fun getAccrualBonuses(basket: CartManager, bonusesToPay: Double): Double {
        // Checked first, so a single offer with accrual disabled zeroes the result even when items
        // carry fixed bonuses.
        if (basket.allOffers.any { !it.accrualBonusesEnabled }) return 0.0
        val sumWithDiscount = sumAccrualBonuses(basket)
        // The proportional reduction by spent bonuses applies only when isDemoMode is true.
        return if (!SettingsPreferences.isDemoMode) {
            sumWithDiscount.roundDouble()
        } else {
            getBonusesShare(basket, sumWithDiscount, bonusesToPay).roundDouble()
        }
    }

    fun getPickupMinSum(isPickup: Boolean): Double {
        val regionalSettings = SettingsPreferences.regionalSettings
        // Absent pickup settings give 0.0, which passes the non-negative check, so pickup orders
        // then need no minimum.
        val minSum = regionalSettings?.pickupSettings?.minSum ?: 0.0
        // Non-pickup orders, or a negative pickup minimum, fall back to
        // DeliverySchedule.getMinSum().
        return (if (isPickup && minSum >= 0) minSum else DeliverySchedule.getMinSum())
    }

    /**
     * 💎 Стоимость позиции (с модификаторами/опцией, при необходимости — с «оригинальной» ценой как есть на CartItem).
     * • Источник: [ChosenParameter.getCalculatedPriceFull] + [CartItem.isFreeItem] + [CartSettings.modifiersMultiplier].
     */
    fun getItemPrice(
        cartItem: CartItem,
        atCount: Int,
        useOriginalPrice: Boolean = false,
        addModPrices: Boolean = true
    ): Double = when {
        // Free items and non-positive counts cost 0 without consulting the chosen parameter.
        cartItem.isFreeItem -> 0.0
        atCount <= 0 -> 0.0
        else -> cartItem.chosenParameter.getCalculatedPriceFull(
            atCount,
            addModPrices,
            useOriginalPrice,
            cartItem.cartSettings.modifiersMultiplier
        )
    }

    fun getItemPayable(
        cartItem: CartItem,
        withCount: Boolean = true,
        applyDiscounts: Boolean = true,
        useOriginalPrice: Boolean = false
    ): Double {
        // With withCount false a single unit is priced, and the same flag is passed to the item
        // discount.
        val atCount = if (withCount) cartItem.count else 1
        val price = getItemPrice(cartItem, atCount, useOriginalPrice)
        val discount = if (applyDiscounts) CartDiscount.calculateItemDiscount(cartItem, withCount) else 0.0
        println("ldfvkdfklklfvdkvkd")
        println(price)
        println(discount)
        val payable = price - discount
        // The payable is floored at zero, so a 350 discount on a 300 price gives 0 rather than
        // −50.
        return if (payable < 0) 0.0 else payable
    }

    /**
     * 💎 Общая сумма: позиции − скидки + доставка − списанные бонусы.
     * • Источник: [sumItems] + [CartDiscount.calculateBasketDiscount] + [getDeliveryFee] − [bonusesToPay].
     */
    fun getTotalPrice(
        basket: CartManager,
        bonusesToPay: Double = 0.0,
        withDiscount: Boolean = true,
        withDelivery: Boolean = true
    ): Double {
        var total = sumItems(basket)
        // With both flags off the raw item sum returns early, so bonusesToPay is not subtracted in
        // that case.
        if (!withDiscount && !withDelivery) return total
        if (withDiscount) total -= CartDiscount.calculateBasketDiscount(basket)
        // Delivery is added only when pickup is not selected, and the fee itself depends on the
        // bonuses spent via getFreeDeliveryBase.
        if (withDelivery && !LocationPrefs.isPickupSelected) total += getDeliveryFee(basket, bonusesToPay)
        if (bonusesToPay > 0) total -= bonusesToPay
        return total
    }

    /** Sum the checkout screen starts from: [getTotalPrice] with the bonuses to pay taken off. */
    fun getCheckoutSum(basket: CartManager, bonusesToPay: Double): Double = getTotalPrice(basket, bonusesToPay)

    fun isMinimumSumReached(basket: CartManager): Boolean {
        // Uses the bonuses stored on the basket rather than a passed amount, and compares them
        // with the pickup or delivery minimum picked by the current location preference.
        val itemsSum = getMinimumSumBase(basket, basket.bonusesToPay)
        return itemsSum >= getPickupMinSum(LocationPrefs.isPickupSelected)
    }

    /** 💎 Стоимость доставки с учётом бонусного списания и настроек «freeDelivery». */
    fun getDeliveryFee(basket: CartManager, bonusesToPay: Double): Double {
        val freeDeliveryBase = getFreeDeliveryBase(basket, bonusesToPay)
        return when {
            // DeliverySchedule judges the threshold on the base after discounts and, if
            // configured, spent bonuses.
            DeliverySchedule.isFreeDeliveryReached(freeDeliveryBase) -> 0.0
            else -> DeliverySchedule.getDeliveryCost()
        }
    }

    fun sumItems(basket: CartManager): Double {
        // Per-item discounts are left out here; callers such as getTotalPrice subtract the basket
        // discount afterwards.
        return basket.items.fold(0.0) { acc, item -> acc + getItemPayable(item, applyDiscounts = false) }
    }

    /**
     * Each predicate picks the items to sum, and its twin filter, which tests the same flag, is
     * handed to CartDiscount.calculateBasketDiscount so the discount covers those items.
     */
    private object WithdrawnItemPredicate : (CartItem) -> Boolean {
        override fun invoke(item: CartItem) = item.bonuses?.withdraw == true
    }

    private object WithdrawnItemFilter : (CartItem) -> Boolean {
        override fun invoke(item: CartItem) = item.bonuses?.withdraw == true
    }

    private object FreeDeliveryPredicate : (CartItem) -> Boolean {
        override fun invoke(item: CartItem) = item.cartSettings.freeDelivery
    }

    private object FreeDeliveryFilter : (CartItem) -> Boolean {
        override fun invoke(item: CartItem) = item.cartSettings.freeDelivery
    }

    private object MinimumSumPredicate : (CartItem) -> Boolean {
        override fun invoke(item: CartItem) = item.cartSettings.minimumSum
    }

    private object MinimumSumFilter : (CartItem) -> Boolean {
        override fun invoke(item: CartItem) = item.cartSettings.minimumSum
    }

    /**
     * A null predicate sums every item; amounts are payables without per-item discounts, as in
     * sumItems.
     */
    fun sumFilteredItems(basket: CartManager, predicate: ((CartItem) -> Boolean)?): Double {
        return basket.items
            .filter { predicate == null || predicate(it) }
            .sumOf { getItemPayable(it, applyDiscounts = false) }
    }
}
