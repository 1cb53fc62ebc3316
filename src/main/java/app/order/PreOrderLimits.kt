package app.order

import app.prefs.LocationPrefs
import app.prefs.SettingsPreferences

/**
 * Объект для работы с ограничениями и настройками предзаказа (бронирования).
 */
object PreOrderLimits {

    fun getPickupMinimumMinutes(): Int? {
        return SettingsPreferences.getRegionalSettings()
            ?.preOrderSettings
            ?.timeLimits
            ?.pickupLimit
            ?.minimumMinutes
    }

    fun getPreparationTime(): Int {
        val address = LocationPrefs.getPickupAddress()
            ?: LocationPrefs.getFirstPickupAddress()
        return address?.preparationTime?.toInt() ?: 0
    }
}
