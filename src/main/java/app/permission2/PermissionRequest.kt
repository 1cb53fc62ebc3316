/*
 * Contract for a permission request. It exposes the current statuses, a `send()` that starts the
 * request, and result listeners. Default methods map `currentResults` to `results` and
 * `requestResults` to `send()`. The older per-outcome listener interfaces are kept but deprecated
 * in favour of receiving the status list.
 */
package app.permission2

import permission.PermissionNonce
import status.PermissionStatus

interface PermissionRequest {
    /**
     * Whatever the implementation holds at the time of reading.
     */
    val results: List<PermissionStatus>

    /**
     * Implementations start the request here; `requestResults` just calls this.
     */
    fun send()

    /**
     * Listeners added here stay until the implementation removes them.
     */
    fun addListener(listener: PermissionResultListener)

    /** The statuses now, without asking. */
    fun currentResults(): List<PermissionStatus> = results

    /** [listener] gets the statuses after the next [requestResults], in place of the one set before. */
    fun onResult(listener: (List<PermissionStatus>) -> Unit)

    /** Asks the user for the permissions. */
    fun requestResults() = send()

    /**
     * The non-deprecated callback, which receives all statuses in one list.
     */
    interface PermissionResultListener {
        fun onResult(
            results: List<PermissionStatus>
        )
    }

    /**
     * Old callback for accepted permissions, given as permission name strings.
     */
    @Deprecated("Use the listener PermissionRequest.Listener instead.")
    interface AcceptedListener {
        @Deprecated("Use the method [PermissionRequest.Listener.onPermissionsResult(List<PermissionStatus>) instead.")
        fun onPermissionsResult(
            permissions: Array<String>
        )
    }

    /**
     * Old callback for denied permissions.
     */
    @Deprecated("Use the listener PermissionRequest.Listener instead.")
    interface DeniedListener {
        @Deprecated("Use the method [PermissionRequest.Listener.onPermissionsResult(List<PermissionStatus>) instead.")
        fun onPermissionsResult(
            permissions: Array<String>
        )
    }

    /**
     * Old callback for permissions denied with no further prompt.
     */
    @Deprecated("Use the listener PermissionRequest.Listener instead.")
    interface PermanentlyDeniedListener {
        @Deprecated("Use the method [PermissionRequest.Listener.onPermissionsResult(List<PermissionStatus>) instead.")
        fun onPermissionsResult(
            permissions: Array<String>
        )
    }

    /**
     * Old callback used when a rationale should be shown. Unlike the others, it takes nullable
     * names and a nonce.
     */
    @Deprecated("Use the listener PermissionRequest.Listener instead.")
    interface RationaleListener {
        /**
         * The nonce type itself is deprecated, which is why it is suppressed here.
         */
        @Suppress("DEPRECATION")
        @Deprecated("Use the method [PermissionRequest.Listener.onPermissionsResult(List<PermissionStatus>) instead.")
        fun onPermissionsResult(
            permissions: Array<String?>,
            nonce: PermissionNonce?
        )
    }
}
