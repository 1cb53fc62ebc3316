/*
 * Base for requests that implement ForeignCommand themselves instead of extending BaseCommand;
 * service() asks ApiFactory for the Api on every call.
 */
package api.request

import app.network.Api
import app.network.ApiFactory
import com.foodsoul.data.ws.response.ForeignResponse

@Suppress("UNCHECKED_CAST")
abstract class BaseRequest<T : ForeignResponse<*>>(private val resultClass: Class<T>, private var timestampValue: Long = 0) : ForeignCommand<T>{

    protected fun service(): Api {
        return ApiFactory.getApi()
    }
}
