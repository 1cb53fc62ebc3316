/*
 * Sends the device's current time to the settings client.
 */
package api.request

import com.foodsoul.data.ws.response.TimeResponse
import java.io.IOException
import java.util.Calendar

class TimeCommand : BaseCommand<TimeResponse>(
    TimeResponse::class.java
) {
    @Throws(IOException::class)
    override fun execute(): TimeResponse {
        // This local value hides the inherited `timestamp`. Milliseconds are cut to whole seconds,
        // so 12345678 ms becomes 12345.
        val timestamp: Long = Calendar.getInstance().timeInMillis / 1000
        return secondaryApi.time(timestamp).execute().body()!!
    }
}
