/*
 * Shared listener storage for permission requests. `addListener` collects result listeners in a
 * set. `onResult` keeps at most one lambda-based listener by taking out the one it added before.
 * It also keeps the older listener slots for subclasses.
 */
package app.permission2

import app.permission2.PermissionRequest.AcceptedListener
import app.permission2.PermissionRequest.DeniedListener
import app.permission2.PermissionRequest.PermanentlyDeniedListener
import app.permission2.PermissionRequest.PermissionResultListener
import app.permission2.PermissionRequest.RationaleListener
import status.PermissionStatus

abstract class BasePermissionRequest : PermissionRequest {
    /**
     * Subclasses can read these legacy slots, but only this class can assign them.
     */
    @Suppress("DEPRECATION")
    protected var acceptedListener: AcceptedListener? = null
        private set

    @Suppress("DEPRECATION")
    protected var deniedListener: DeniedListener? = null
        private set

    @Suppress("DEPRECATION")
    protected var permanentlyDeniedListener: PermanentlyDeniedListener? = null
        private set

    @Suppress("DEPRECATION")
    protected var rationaleListener: RationaleListener? = null
        private set

    /**
     * A set, so adding the same listener instance twice has no extra effect.
     */
    protected val listeners: MutableSet<PermissionResultListener> = mutableSetOf()

    // The listener that onResult set; the next onResult replaces it
    private var resultListener: PermissionResultListener? = null

    override fun addListener(
        listener: PermissionResultListener
    ) {
        listeners += listener
    }

    /**
     * Listeners added through `addListener` are never touched here; only the one from the last
     * `onResult` is replaced.
     */
    override fun onResult(listener: (List<PermissionStatus>) -> Unit) {
        resultListener?.let { listeners -= it }
        // The lambda is wrapped in a listener object so it can sit in the same set and be removed
        // later by identity.
        resultListener = object : PermissionResultListener {
            override fun onResult(results: List<PermissionStatus>) = listener(results)
        }.also { addListener(it) }
    }
}
