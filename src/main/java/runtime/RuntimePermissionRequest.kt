/*
 * Builds each permission's status in the order of permissions: results does so without asking, and
 * send asks through the handler and gives every listener the statuses built from its answer map.
 */
package runtime

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import app.permission2.BasePermissionRequest
import permission.PermissionNonceGenerator
import permissionhandler.PermissionHandler
import status.PermissionStatus

/**
 * Runtime permissions (Android 6+): [results] tells their state now, [send] asks the user through [handler]
 * and passes the answer to the listeners.
 */
class RuntimePermissionRequest(
    private val activity: Activity,
    private val permissions: Array<String>,
    nonceGenerator: PermissionNonceGenerator,
    private val handler: PermissionHandler
) : BasePermissionRequest() {

    override val results: List<PermissionStatus>
        get() = permissions.map { status(it, null) }

    override fun send() {
        handler.requestPermissions(permissions) { answer ->
            val statuses = permissions.map { status(it, answer) }
            listeners.forEach { it.onResult(statuses) }
        }
    }

    /**
     * Checks run in order: granted in the answer or now makes Granted, else a rationale to show
     * makes ShouldShowRationale, else Permanently after an answer and RequestRequired before one.
     * For example, the answer {CAMERA=false} with no rationale gives Permanently.
     */
    private fun status(permission: String, answer: Map<String, Boolean>?): PermissionStatus = when {
        answer?.get(permission) == true ||
            ActivityCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED -> PermissionStatus.Granted(permission)
        ActivityCompat.shouldShowRequestPermissionRationale(activity, permission) -> PermissionStatus.Denied.ShouldShowRationale(permission)
        answer != null -> PermissionStatus.Denied.Permanently(permission)
        else -> PermissionStatus.RequestRequired(permission)
    }
}
