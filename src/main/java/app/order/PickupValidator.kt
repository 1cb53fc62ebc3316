package app.order

import android.content.Context
import app.android.ext.getRouter
import app.android.ext.getString
import app.android.ext.showAttention
import app.location2.DistrictLookup
import app.navigation.Screens
import app.prefs.LocationPrefs
import app.prefs.SettingsPreferences
import app.prefs.UserPreferences
import dialog.addCancelButton
import ru.foodsoul.c7802.R

object PickupValidator {

    /**
     * Drops stale selections before validation: in district mode an invalid district clears the
     * saved address; in pickup mode an invalid pickup address is reset to null.
     */
    private fun ensureOrderData() {
        val locationPrefs = LocationPrefs
        if (locationPrefs.isDistrictSelected) {
            if (!locationPrefs.validateDistrict()) {
                UserPreferences.clearAddress()
            }
        } else {
            if (!locationPrefs.hasValidPickupAddress()) locationPrefs.setPickupAddress(null)
        }
    }

    /**
     * Проверяет валидна ли выбранный пользователем адрес
     * @return true если адрес считается валидным
     */
    fun validate(context: Context,
                 inProcessOrder: Boolean = false): Boolean {
        // Must run before the checks below so that they read the cleaned-up preferences.
        ensureOrderData()

        val locationPrefs = LocationPrefs

        return if (locationPrefs.isDistrictSelected) {
            val districtValid = locationPrefs.district != null
            // In geolocation mode, or while an order is being placed, both a complete address and
            // a district are required.
            if (SettingsPreferences.isGeolocationMode || inProcessOrder) {
                val userPreferences = UserPreferences
                val isAddressComplete = userPreferences.getAddress()?.isComplete == true
                if (!isAddressComplete || !districtValid) {
                    // A complete address with no district is cleared, e.g. complete address plus
                    // null district clears the address, shows the prompt and returns false.
                    if (isAddressComplete) {
                        userPreferences.clearAddress()
                    }
                    showAddressIncomplete(context)
                    false
                } else true
            } else {
                // Outside geolocation mode and outside an order, only a selected district is
                // needed.
                if (!districtValid) {
                    showDistrictNotSelected(context)
                    false
                } else true
            }
        } else {
            // In pickup mode the only requirement is a chosen pickup address.
            if (locationPrefs.pickupAddress == null) {
                showPickupNotSelected(context)
                false
            } else true
        }
    }

    /**
     * Each prompt passes a block to addCancelButton that opens the screen where the missing choice
     * can be made, with withClear set to false.
     */
    private fun showAddressIncomplete(context: Context) {
        context.showAttention(R.string.address_is_not_complete) {
            addCancelButton {
                getRouter().navigateTo(Screens.addressesList(), withClear = false)
            }
        }
    }

    private fun showDistrictNotSelected(context: Context) {
        context.showAttention(R.string.district_not_selected) {
            addCancelButton {
                // With no current city the list is empty and the polygon flag is false; the flag
                // is true when any district carries polygon coordinates.
                val districts = LocationPrefs.currentCity?.districts
                getRouter().navigateTo(
                    Screens.locationList(
                        getString(R.string.location_districts),
                        ArrayList(districts?.map { DistrictLookup.toLocationModel(it) } ?: emptyList()),
                        "REQUEST_DISTRICT",
                        true,
                        districts?.any { it.polygons?.coordinates != null } ?: false
                    ),
                    withClear = false
                )
            }
        }
    }

    private fun showPickupNotSelected(context: Context) {
        context.showAttention(R.string.pickup_not_selected) {
            addCancelButton {
                getRouter().navigateTo(Screens.pickUp(), withClear = false)
            }
        }
    }
}
