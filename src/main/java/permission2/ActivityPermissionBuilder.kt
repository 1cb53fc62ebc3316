/*
 * Picks the permission request by API level. From Android M onward it builds a
 * RuntimePermissionRequest from the activity, permissions, nonce generator and the provider's
 * handler. Below M it builds a PermissionRequestTask from only the activity and permissions, so
 * the nonce generator and handler provider go unused there.
 */
package permission2

import android.app.Activity
import android.os.Build
import app.permission.PermissionRequestTask
import permission.PermissionNonceGenerator
import app.permission2.PermissionRequest
import runtime.RuntimeHandlerProvider
import runtime.RuntimePermissionRequest

class ActivityPermissionBuilder(private val activity: Activity) : PermissionRequestBuilder() {

    override fun createRequest(
        permissions: Array<String>,
        nonceGenerator: PermissionNonceGenerator,
        runtimeHandlerProvider: RuntimeHandlerProvider
    ): PermissionRequest {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            RuntimePermissionRequest(
                activity,
                permissions,
                nonceGenerator,
                runtimeHandlerProvider.provideHandler()
            )
        } else {
            PermissionRequestTask(activity, permissions)
        }
    }
}
