/*
 * Reports the OS API level and a fixed app version string to the server.
 */
package api.request

import android.os.Build
import com.foodsoul.data.ws.response.VersionAppResponse
import java.io.IOException

class VersionAppCommand : BaseCommand<VersionAppResponse>(
    VersionAppResponse::class.java
) {
    @Throws(IOException::class)
    override fun execute(): VersionAppResponse {
        // An API level of 33 is sent as "33".
        val osVersion: String = Build.VERSION.SDK_INT.toString()
        val appVersion: String = "7.4.7"

        return api.versionApp(osVersion, appVersion).execute().body()!!
    }
}
