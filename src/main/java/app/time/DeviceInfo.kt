/*
 * Collects what the shop API is told about the device, the app build and the chosen location. Most
 * values come straight from Build, Settings.Secure, the app's package name or the preference
 * objects. buildSignatureInput joins the uuid, chain id, package name, platform and version with
 * colons. authToken is the SHA-256 hex of the package name.
 */
package app.time

import android.os.Build
import android.provider.Settings
import app.prefs.LocationPrefs
import app.prefs.SettingsPreferences
import app.prefs.UserPreferences
import com.foodsoul.domain.App
import java.security.MessageDigest
import java.util.UUID

/** What the app tells the shop API about the device, the app and the chosen location (request headers). */
object DeviceInfo {

    /**
     * Sent in the signature input and in the user agent.
     */
    private const val APP_VERSION = "7.4.7"

    /**
     * A smallest screen width of 600 dp or more counts as a tablet.
     */
    val isTablet: Boolean
        get() = App.instance.resources.configuration.smallestScreenWidthDp >= 600

    fun generateUuid(): String = UUID.randomUUID().toString()

    /** SHA-256 of [input] as lower-case hex. */
    fun hash(input: String): String =
        MessageDigest.getInstance("SHA-256").digest(input.toByteArray())
            .joinToString("") { "%02x".format(it) }

    /**
     * Example: uuid "u", chain 12 and package "p" give "u:12:p:android:7.4.7". The string is
     * returned unhashed.
     */
    fun buildSignatureInput(fromSettings: Boolean, uuid: String): String =
        listOf(uuid, chainId(fromSettings), project(), platform(), APP_VERSION).joinToString(":")

    fun userAgent(): String = "FoodSoul/$APP_VERSION (Android ${Build.VERSION.RELEASE}; ${Build.MODEL})"

    /** Token of this build of the app. */
    fun authToken(): String = hash(project())

    fun manufacturer(): String = Build.MANUFACTURER.orEmpty()

    /**
     * The device token is the Android ID.
     */
    fun tokenDevice(): String? = getAndroidId()

    fun platform(): String = "android"

    fun chainId(fromSettings: Boolean): String = LocationPrefs.getChainId(fromSettings).toString()

    /**
     * A stored 0 means no branch is chosen and yields null; 5 yields "5". city follows the same
     * rule.
     */
    fun branch(): String? = LocationPrefs.branchId.takeIf { it != 0 }?.toString()

    fun city(): String? = LocationPrefs.cityId.takeIf { it != 0 }?.toString()

    fun project(): String = getPackageName()

    fun accessToken(): String? = SettingsPreferences.accessToken

    fun accountId(): Int? = UserPreferences.client?.id

    fun getAndroidId(): String? =
        Settings.Secure.getString(App.instance.contentResolver, Settings.Secure.ANDROID_ID)

    fun getPackageName(): String = App.instance.packageName
}
