/*
 * Contract that every request command follows: a mutable timestamp, the expected response class,
 * an optional cache key, and a blocking `execute()`.
 */
package api.request

import com.foodsoul.data.ws.response.BaseResponse
import java.io.IOException

interface Command<RESULT : BaseResponse<*>> {
    /**
     * Mutable, so it can be set after the command is built.
     */
    var timestamp: Long

    val resultClass: Class<RESULT>

    val cacheKey: String?

    @Throws(IOException::class)
    fun execute(): RESULT
}
