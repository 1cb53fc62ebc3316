/*
 * Minimal contract for commands that return a ForeignResponse. It has no timestamp, result class
 * or cache key.
 */
package api.request

import com.foodsoul.data.ws.response.ForeignResponse
import java.io.IOException

interface ForeignCommand<RESULT : ForeignResponse<*>?> {
    @Throws(IOException::class)
    fun execute(): RESULT
}
