/*
 * Decides whether the customer may order right now and, in checkOrderAvailability, shows a dialog
 * explaining why not. Every check reads live sources: regional settings give the app-block flag
 * and pre-order rules, DeliverySchedule says whether delivery and pickup are open, and
 * LocationPrefs says whether pickup or a district is selected. Nothing is cached, so results
 * follow those sources at once.
 */
package app.order

import android.content.Context
import app.android.ext.CollectionUtils
import app.android.ext.showDialog
import app.android.ext.showOrderBlockedDialog
import app.prefs.LocationPrefs
import app.prefs.SettingsPreferences
import com.foodsoul.data.dto.settings.PreOrderSettings
import com.foodsoul.data.dto.settings.isAlways
import com.foodsoul.data.dto.settings.isEnable
import com.foodsoul.data.dto.settings.isOnlyWork
import dialog.addCloseButton
import ru.foodsoul.c7802.R

object OrderAvailability {

    /**
     * Returns the object itself, for callers that expect an instance accessor.
     */
    val instance get() = this

    fun getPreOrderSettings(): PreOrderSettings? {
        return SettingsPreferences.instance.regionalSettings?.preOrderSettings
    }

    fun isDeliveryAvailable(): Boolean {
        return DeliverySchedule.isDeliveryAvailable()
    }

    fun isPickupAvailable(): Boolean {
        return DeliverySchedule.isPickupAvailable()
    }

    /** An order can be placed now: same as [isOrderAllowed]. */
    fun canOrder(): Boolean = isOrderAllowed()

    fun isAvailable(): Boolean = isOrderAllowed()

    /**
     * A null isPickup accepts either mode, true checks only pickup, and false only delivery. E.g.
     * isPickup true with delivery open, pickup closed and pre-order disabled gives false. The
     * block flag defaults to false when settings are missing, and when set it overrides
     * everything.
     */
    fun isOrderAllowed(isPickup: Boolean? = null): Boolean {
        val isBlockApp = SettingsPreferences.instance.regionalSettings?.info?.options?.isBlockApp ?: false

        return !isBlockApp && (
                (isDeliveryAvailable() && isPickup != true)
                        || (isPickupAvailable() && isPickup != false)
                        || (getPreOrderSettings().isEnable && !getPreOrderSettings().isOnlyWork))
    }

    fun checkOrderAvailability(context: Context): Boolean {
        if (!isOrderAllowed()) {
            context.showOrderBlockedDialog()
            return false
        }
        // A closed mode is still accepted when pre-order is active for the selected mode.
        var isAllowed = isPreOrderActive()
        val locationPrefs = LocationPrefs.instance
        // Branches are tried in order, and only the first match shows its dialog; reaching else
        // means no problem was found.
        when {
            locationPrefs.isPickupSelected && !isPickupAvailable() && !isAllowed -> {
                context.showDialog(R.string.error_shop_pickup_closed) { addCloseButton {} }
            }
            locationPrefs.isDistrictSelected && !isDeliveryAvailable() && !isAllowed -> {
                context.showDialog(R.string.error_shop_delivery_closed) { addCloseButton {} }
            }
            locationPrefs.isPickupSelected && CollectionUtils.isEmpty(locationPrefs.pickupAddresses) -> {
                context.showDialog(R.string.personal_info_not_pickup_address) { addCloseButton {} }
            }
            else -> return true
        }

        return false
    }

    private fun isPreOrderAllowedForPickup(): Boolean {
        // allow if pickup is open now and pre-order is enabled always
        // allow if pickup is closed now and pre-order is enabled and not only during working hours
        return (isPickupAvailable() && getPreOrderSettings().isEnable && getPreOrderSettings().isAlways) ||
                (!isPickupAvailable() && getPreOrderSettings().isEnable && !getPreOrderSettings().isOnlyWork)
    }

    fun isPreOrderActive(): Boolean {
        // When pickup is selected the pickup rule applies; otherwise the delivery rule applies,
        // even if no district is selected either.
        return when (LocationPrefs.instance.isPickupSelected) {
            true -> {
                isPreOrderAllowedForPickup()
            }
            false -> {
                isPreOrderAllowedForDelivery()
            }
        }
    }

    private fun isPreOrderAllowedForDelivery(): Boolean {
        // allow if delivery is open now and pre-order is enabled always
        // allow if delivery is closed now and pre-order is enabled and not only during working hours
        return (isDeliveryAvailable() && getPreOrderSettings().isEnable && getPreOrderSettings().isAlways) ||
                (!isDeliveryAvailable() && getPreOrderSettings().isEnable && !getPreOrderSettings().isOnlyWork)
    }
}
