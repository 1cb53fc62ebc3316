package runtime

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import app.permission2.BasePermissionRequest
import permission.PermissionRequestFactory
import permissionhandler.PermissionHandler
import status.PermissionStatus

/**
 * Runtime permissions (Android 6+): [results] tells their state now, [clearResults] asks the user through [handler]
 * and passes the answer to the listeners.
 */
class RuntimePermissionRequest(
    private val activity: Activity,
    private val permissions: Array<String>,
    nonceGenerator: PermissionRequestFactory,
    private val handler: PermissionHandler
) : BasePermissionRequest() {

    override val results: List<PermissionStatus>
        get() = permissions.map { status(it, null) }

    override fun clearResults() {
        handler.requestPermissions(permissions) { answer ->
            val statuses = permissions.map { status(it, answer) }
            listeners.forEach { it.onResult(statuses) }
        }
    }

    private fun status(permission: String, answer: Map<String, Boolean>?): PermissionStatus = when {
        answer?.get(permission) == true ||
            ActivityCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED -> PermissionStatus.Granted(permission)
        ActivityCompat.shouldShowRequestPermissionRationale(activity, permission) -> PermissionStatus.Denied.ShouldShowRationale(permission)
        answer != null -> PermissionStatus.Denied.Permanently(permission)
        else -> PermissionStatus.RequestRequired(permission)
    }
}
