/*
 * Runs upgrade steps based on the previously installed version. A clearAll request logs the user
 * out and skips everything else. Otherwise, emulators get their caches cleared, and a fresh
 * install (old version 0) stops there. Upgrades from below VERSION_PHONE_MIGRATION drop a stored
 * phone that fails validation, then clear location prefs and caches.
 */
package app.order

import app.prefs.LocationPrefs
import app.prefs.UserPreferences
import app.session.FoodSoulController as AppController
import com.crashlytics.CrashlyticsManager
import com.foodsoul.data.dto.textdata.TextDataModelName

/**
 * Handles version migration logic for app upgrades.
 */
class VersionMigrator(
    private val foodSoulController: AppController
) {

    fun migrate(oldVersion: Int, clearAll: Boolean) {
        if (clearAll) {
            foodSoulController.logout(true)
            return
        }
        if (EmulatorDetector.isEmulator()) {
            refreshController()
        }
        if (oldVersion == 0) {
            return
        }
        if (oldVersion < VERSION_PHONE_MIGRATION) {
            // This must run before LocationPrefs.clear(), because the phone is validated against
            // the regex read from LocationPrefs.
            sendPhoneIfNeeded()
            LocationPrefs.clear()
        }
        if (oldVersion < VERSION_PHONE_MIGRATION) {
            refreshController()
        }
    }

    private fun sendPhoneIfNeeded() {
        try {
            val prefs = UserPreferences
            val phone = prefs.user.phone
            if (phone.isNullOrEmpty()) {
                return
            }
            val validator = FieldValidator()
            if (validator.isInvalidPhone(TextDataModelName.SENDER_PHONE, phone, LocationPrefs.getPhoneRegex())) {
                prefs.clearPhone()
            }
        } catch (e: NullPointerException) {
            CrashlyticsManager.logThrowable(e)
        }
    }

    private fun refreshController() {
        foodSoulController.clearCaches()
    }

    companion object {
        private const val VERSION_PHONE_MIGRATION = 2021011400
    }
}
