/*
 * Reads and writes the saved basket as JSON in one preferences entry. Saving is skipped until
 * getBasket has run once, so the stored basket is always read before it can be overwritten.
 */
package app.prefs

import app.basket.BasketCache
import app.basket.CartManager

object BasketPrefs : BasePrefs() {

    private val KEY_BASKET = "KEY_1"

    override val prefsName: String = "basket_pref"
    private var loaded = false

    fun getBasket(): BasketCache? {
        loaded = true
        return try {
            getObject(KEY_BASKET, BasketCache::class.java)
        } catch (e: Exception) {
            null
        }
    }

    fun saveBasket(basket: CartManager?) {
        if (!loaded) return
        setString(KEY_BASKET, toJson(basket?.toCache()))
    }

}
