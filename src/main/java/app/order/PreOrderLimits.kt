/*
 * Reads pickup pre-order limits from stored preferences: a nullable minimum lead time and a
 * preparation time.
 */
package app.order

import app.prefs.LocationPrefs
import app.prefs.SettingsPreferences

/**
 * Объект для работы с ограничениями и настройками предзаказа (бронирования).
 */
object PreOrderLimits {

    fun getPickupMinimumMinutes(): Int? {
        return SettingsPreferences.regionalSettings
            ?.preOrderSettings
            ?.timeLimits
            ?.pickupLimit
            ?.minimumMinutes
    }

    fun getPreparationTime(): Int {
        val address = LocationPrefs.pickupAddress
            ?: LocationPrefs.firstPickupAddress
        // No address or no preparation time gives 0.
        return address?.preparationTime?.toInt() ?: 0
    }
}
