package app.permission2

import permission.PermissionNonce
import status.PermissionStatus

interface PermissionRequest {
    val results: List<PermissionStatus>

    fun clearResults()

    fun addListener(listener: PermissionResultListener)

    /** The statuses now, without asking. */
    fun currentResults(): List<PermissionStatus> = results

    /** [listener] gets the statuses after the next [requestResults], in place of the one set before. */
    fun onResult(listener: (List<PermissionStatus>) -> Unit)

    /** Asks the user for the permissions. */
    fun requestResults() = clearResults()

    interface PermissionResultListener {
        fun onResult(
            results: List<PermissionStatus>
        )
    }

    @Deprecated("Use the listener PermissionRequest.Listener instead.")
    interface LegacyPermissionCallback {
        @Deprecated("Use the method [PermissionRequest.Listener.onPermissionsResult(List<PermissionStatus>) instead.")
        fun onPermissionsResult(
            permissions: Array<String>
        )
    }

    @Deprecated("Use the listener PermissionRequest.Listener instead.")
    interface LegacyPermissionHandler {
        @Deprecated("Use the method [PermissionRequest.Listener.onPermissionsResult(List<PermissionStatus>) instead.")
        fun onPermissionsResult(
            permissions: Array<String>
        )
    }

    @Deprecated("Use the listener PermissionRequest.Listener instead.")
    interface LegacyPermissionObserver {
        @Deprecated("Use the method [PermissionRequest.Listener.onPermissionsResult(List<PermissionStatus>) instead.")
        fun onPermissionsResult(
            permissions: Array<String>
        )
    }

    @Deprecated("Use the listener PermissionRequest.Listener instead.")
    interface LegacyNoncePermissionListener {
        @Suppress("DEPRECATION")
        @Deprecated("Use the method [PermissionRequest.Listener.onPermissionsResult(List<PermissionStatus>) instead.")
        fun onPermissionsResult(
            permissions: Array<String?>,
            nonce: PermissionNonce?
        )
    }
}
