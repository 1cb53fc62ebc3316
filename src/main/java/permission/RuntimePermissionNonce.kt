/*
 * Holds a permission handler and the requested permission names as private properties and declares
 * no members of its own.
 */
package permission

import permissionhandler.PermissionHandler

@Deprecated(message = "If you are using the status API, use PermissionRequest.send() sending a new request instead.")
class RuntimePermissionNonce(
    private val handler: PermissionHandler,
    private val permissions: Array<out String>
) : PermissionNonce {

}
