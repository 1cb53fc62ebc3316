/*
 * Declares the request runner and session cleanup. execute, load and obtain all forward their
 * arguments unchanged to executeCommand, and cancel forwards to cancelPending, so an
 * implementation supplies only the abstract members. stop chains cancelPending with a cache clear.
 */
package app.session

import api.request.Command
import api.request.ForeignCommand
import callback.ResponseCallback
import com.foodsoul.data.ws.response.BaseResponse
import com.foodsoul.data.ws.response.ForeignResponse

/** Runs the app's requests and clears what the session keeps (caches, preferences, basket). */
interface FoodSoulController {

    fun clearCaches(onlyApiCache: Boolean = false, clearBranchDataCache: Boolean = true)

    fun logout(clearBasket: Boolean)

    fun cancelPending()

    /**
     * loadCache defaults to true. Callers such as the push token sender pass false.
     */
    fun <T : BaseResponse<*>> executeCommand(
        command: Command<T>,
        loadCallback: ResponseCallback<in T>?,
        loadCache: Boolean = true,
    )

    fun clearCommonCache()

    fun <T : ForeignResponse<*>> executeForeignCommand(
        command: ForeignCommand<T>,
        loadCallback: ResponseCallback<in T>?,
    )

    fun <T : BaseResponse<*>> execute(command: Command<T>, callback: ResponseCallback<in T>?, loadCache: Boolean = true) =
        executeCommand(command, callback, loadCache)

    fun <T : BaseResponse<*>> load(command: Command<T>, callback: ResponseCallback<in T>?, loadCache: Boolean = true) =
        executeCommand(command, callback, loadCache)

    fun cancel() = cancelPending()

    fun <T : BaseResponse<*>> obtain(command: Command<T>, callback: ResponseCallback<in T>?, loadCache: Boolean = true) =
        executeCommand(command, callback, loadCache)

    /** Drops the pending re-authorisation and, when [clearCaches], the cached answers (on logout). */
    fun stop(clearCaches: Boolean) {
        cancelPending()
        // Clears only the API cache; clearBranchDataCache keeps its default of true.
        if (clearCaches) clearCaches(onlyApiCache = true)
    }
}
