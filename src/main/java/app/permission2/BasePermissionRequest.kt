package app.permission2

import app.permission2.PermissionRequest.LegacyNoncePermissionListener
import app.permission2.PermissionRequest.LegacyPermissionCallback
import app.permission2.PermissionRequest.LegacyPermissionHandler
import app.permission2.PermissionRequest.LegacyPermissionObserver
import app.permission2.PermissionRequest.PermissionResultListener
import status.PermissionStatus

abstract class BasePermissionRequest : PermissionRequest {
    @Suppress("DEPRECATION")
    protected var callback: LegacyPermissionCallback? = null
        private set

    @Suppress("DEPRECATION")
    protected var legacyListener: LegacyPermissionHandler? = null
        private set

    @Suppress("DEPRECATION")
    protected var legacyHandler: LegacyPermissionObserver? = null
        private set

    @Suppress("DEPRECATION")
    protected var nonceListener: LegacyNoncePermissionListener? = null
        private set

    protected val listeners: MutableSet<PermissionResultListener> = mutableSetOf()

    // The listener that onResult set; the next onResult replaces it
    private var resultListener: PermissionResultListener? = null

    override fun addListener(
        listener: PermissionResultListener
    ) {
        listeners += listener
    }

    override fun onResult(listener: (List<PermissionStatus>) -> Unit) {
        resultListener?.let { listeners -= it }
        resultListener = object : PermissionResultListener {
            override fun onResult(results: List<PermissionStatus>) = listener(results)
        }.also { addListener(it) }
    }
}
