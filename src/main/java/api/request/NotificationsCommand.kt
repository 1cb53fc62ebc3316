/*
 * Fetches one page of notifications after a given id.
 */
package api.request

import com.foodsoul.data.ws.response.NotificationResponse
import java.io.IOException

class NotificationsCommand(
    private val lastId: String?, private val limit: Int
) : BaseCommand<NotificationResponse>(
    NotificationResponse::class.java
) {
    /**
     * lastId comes before limit here, so a null lastId with limit 20 gives
     * "GetNotificationsCommand_null20".
     */
    override val cacheKey: String?
        get() = "GetNotificationsCommand_" + lastId + limit


    @Throws(IOException::class)
    override fun execute(): NotificationResponse {
        // The timestamp goes first in this call.
        return api.notifications(timestamp, lastId, limit).execute().body()!!
    }
}
