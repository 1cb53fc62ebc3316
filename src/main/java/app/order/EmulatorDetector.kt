/*
 * Flags an emulator when the device ID equals one fixed value or the manufacturer names
 * Genymotion.
 */
package app.order

import android.os.Build
import app.time.DeviceInfo
import java.util.Locale

object EmulatorDetector {

    fun isEmulator(): Boolean {
        val generic = "9774d56d682e549c" == DeviceInfo.getAndroidId()
        if (generic) {
            return true
        }

        if (Build.MANUFACTURER?.contains("Genymotion") == true) {
            return true
        }

        // Lowercasing with Locale.US ignores the device locale; a null model yields false.
        return Build.MODEL?.lowercase(Locale.US)?.contains("emulator") == true
    }
}
