/*
 * Adds the shop API headers to requests bound for the shop hosts or the server named by the API
 * URL property, and passes all other requests through unchanged. For each matching request it
 * reads device info, the session token and location preferences, and computes a signature from the
 * fromSettings flag and the app UUID. The UUID is fixed when the interceptor is built, and it is
 * created and persisted only if the settings hold none.
 */
package app.network

import app.prefs.LocationPrefs
import app.prefs.SettingsPreferences
import app.prefs.UserPreferences
import app.time.DeviceInfo
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.util.Locale

class HeaderInterceptor(private val fromSettings: Boolean) : Interceptor {
    /**
     * Holds the last signature computed; each matching request overwrites it.
     */
    private var signature: String = ""
    /**
     * Read on first use, so later locale changes are not seen by this instance.
     */
    private val language: String by lazy { Locale.getDefault().language }

    // Generated once and stored in the settings for later requests
    private val uuid: String = SettingsPreferences.instance.applicationUuid.let {
        if (it.isNullOrEmpty()) {
            DeviceInfo.generateUuid().also { uuid -> SettingsPreferences.instance.setApplicationUuid(uuid) }
        } else it
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        // addHeaders returns a builder, and the built copy is what travels down the chain.
        return chain.proceed(addHeaders(chain.request()).build())
    }

    private fun addHeaders(request: Request): Request.Builder {
        val builder = request.newBuilder()
        val host = request.url.host
        return when {
            // The shop hosts match by substring, ignoring the port, while isApiServer compares
            // both host and port.
            host.contains("shopapi.example") || host.contains("shopapi-test.example") || ApiFactory.isApiServer(request.url) -> {
                signature = DeviceInfo.hash(DeviceInfo.buildSignatureInput(fromSettings, uuid))
                builder
                    .header("User-Agent", DeviceInfo.userAgent())
                    .header("charset", "UTF-8")
                    .header("Token-Authorization", DeviceInfo.authToken())
                    .header("Manufacturer", DeviceInfo.manufacturer())
                    .header("UUID", uuid)
                    .header("signature", signature)
                    .apply {
                        // Optional headers such as Token-Device, City, session, Token-Access and
                        // Account are sent only when their values are non-null; Branch falls back
                        // to "0".
                        DeviceInfo.tokenDevice()?.let { header("Token-Device", it) }
                    }
                    .header("platform", DeviceInfo.platform())
                    .header("chain", DeviceInfo.chainId(fromSettings))
                    .header("Branch", DeviceInfo.branch() ?: "0")
                    .apply {
                        DeviceInfo.city()?.let { header("City", it) }
                    }
                    .header("language", language)
                    .header("Project", DeviceInfo.project()).apply {
                        UserPreferences.sessionToken?.let { header("session", it) }
                    }
                    .apply {
                        val locationPrefs = LocationPrefs.instance
                        // The header name depends on the selection mode, and it is omitted when
                        // there is no branch or the id is 0. For example, district mode with
                        // branch 15 sends "District: 15".
                        val code = if (locationPrefs.isDistrictSelected) "District" else "Pickup"
                        val id = locationPrefs.currentBranch?.id ?: 0
                        if (id != 0) header(code, id.toString())
                    }
                    .apply {
                        DeviceInfo.accessToken()?.let { header("Token-Access", it) }
                    }
                    .apply {
                        // The account id passes through toInt, so it is sent as a whole number.
                        DeviceInfo.accountId()?.let { header("Account", it.toInt().toString()) }
                    }
            }
            else -> builder
        }
    }
}
