package network

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import app.main.dialog.ErrorHandler
import app.ui.widget.InputCallbacks
import callback.ResponseCallback

typealias RequestBuilder<T> = RequestBuilderImpl<T>

/**
 * The callbacks of one request as a screen sets them: a progress view ([InputCallbacks]: onConfirm
 * shows it, onCancel hides it), the start, success, error and finish handlers, and the cache flags.
 */
open class RequestBuilderImpl<T> : ResponseCallback<T> {

    var inputCallbacks: InputCallbacks? = null
        private set

    var onStart: (() -> Unit)? = null
        private set

    var onFinish: (() -> Unit)? = null
        private set

    private var successHandler: ((T) -> Unit)? = null
    private var errorHandler: ((Throwable) -> Unit)? = null
    private var cacheable = false
    private var clearCache = false
    private var lifecycleOwner: LifecycleOwner? = null

    private val isAlive: Boolean
        get() = lifecycleOwner?.lifecycle?.currentState != Lifecycle.State.DESTROYED

    override fun onStart() {
        inputCallbacks?.onConfirm()
        onStart?.invoke()
    }

    override fun onSuccess(result: T) {
        if (!isAlive) return
        inputCallbacks?.onCancel()
        successHandler?.invoke(result)
        onFinish?.invoke()
    }

    override fun onError(error: Throwable) {
        if (!isAlive) return
        inputCallbacks?.onCancel()
        // errors the screen does not handle go to the app's error dialogs
        errorHandler?.invoke(error) ?: ErrorHandler().handleError(error)
        onFinish?.invoke()
    }

    override fun shouldClearCache(): Boolean = clearCache

    override fun shouldEmitCache(): Boolean = cacheable

    fun onStart(handler: () -> Unit) {
        onStart = handler
    }

    fun onSuccess(handler: (T) -> Unit) {
        successHandler = handler
    }

    fun onError(handler: (Throwable) -> Unit) {
        errorHandler = handler
    }

    fun onLoading() = onStart()

    fun onResponse(handler: (T) -> Unit) = onSuccess(handler)

    fun setSuccessHandler(handler: (T) -> Unit) = onSuccess(handler)

    fun setResultHandler(handler: (T) -> Unit) = onSuccess(handler)

    fun setResponseHandler(handler: (T) -> Unit) = onSuccess(handler)

    fun setErrorHandler(handler: (Throwable) -> Unit) = onError(handler)

    fun setOnStart(handler: (() -> Unit)?) {
        onStart = handler
    }

    fun setOnFinish(handler: (() -> Unit)?) {
        onFinish = handler
    }

    fun attachView(view: InputCallbacks?) {
        inputCallbacks = view
    }

    fun attach(view: InputCallbacks?) = attachView(view)

    fun setView(view: InputCallbacks?) = attachView(view)

    fun setProgressView(view: InputCallbacks?) = attachView(view)

    fun bindLifecycle(owner: LifecycleOwner) {
        lifecycleOwner = owner
    }

    /** The cached copy, when there is one, is delivered at once, then the network answer when the data changed. */
    fun setCacheable(value: Boolean) {
        cacheable = value
    }

    fun setUseCache(value: Boolean) = setCacheable(value)

    /** Whether the cache is read is the executor's own loadCache argument: the cached copy does not come first. */
    fun setLoadCache(value: Boolean) = Unit

    fun isCacheable(): Boolean = cacheable

    fun setClearCache(value: Boolean) {
        clearCache = value
    }
}
