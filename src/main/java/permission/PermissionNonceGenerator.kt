/*
 * Declares a factory that makes a PermissionNonce from a permission handler and an array of
 * permission names.
 */
package permission

import permissionhandler.PermissionHandler

@Deprecated(message = "If you are using the status API, use PermissionRequest.send() sending a new request instead.")
interface PermissionNonceGenerator {
    @Deprecated(message = "If you are using the status API, use PermissionRequest.send() sending a new request instead.")
    fun create(handler: PermissionHandler, permissions: Array<String>): PermissionNonce
}
