package app.permission

import android.content.Context
import app.permission2.BasePermissionRequest
import permissionresult.PermissionResult
import permissionresult.PermissionUtils
import permissionquery.PermissionResults

/**
 * Task for requesting permission.
 */
class PermissionRequestTask(
    private val context: Context,
    private val permissions: Array<String>
) : BasePermissionRequest() {

    /**
     * Re-queried on every read, so each access can reflect a permission state that changed in
     * between.
     */
    override val results: List<PermissionResult>
        get() = PermissionResults.fromPermissions(context, permissions.toList())

    /**
     * Passes the results to the listeners, then reports the denied permissions,
     * or all requested permissions when none was denied.
     */
    override fun send() {
        // Read once so the listeners and the denied check see the same snapshot.
        val results = this.results

        listeners.forEach { listener -> listener.onResult(results) }

        val deniedPermissions = results
            .filter { result -> PermissionUtils.isDenied(result) }
            .map { result -> result.permissionName() }
            .toTypedArray()

        when {
            // When nothing was denied, the originally requested array is reported, not the names
            // from the results.
            deniedPermissions.isNotEmpty() -> deniedListener?.onPermissionsResult(deniedPermissions)
            else -> acceptedListener?.onPermissionsResult(permissions)
        }
    }

}
