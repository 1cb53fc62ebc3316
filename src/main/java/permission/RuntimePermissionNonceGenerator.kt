/*
 * Implements the nonce factory by wrapping the handler and permission array in a new
 * RuntimePermissionNonce on each call.
 */
package permission

import permissionhandler.PermissionHandler

@Deprecated(message = "If you are using the status API, use PermissionRequest.send() sending a new request instead.")
class RuntimePermissionNonceGenerator : PermissionNonceGenerator {
    override fun create(
        handler: PermissionHandler,
        permissions: Array<String>
    ): PermissionNonce {
        // An Array<String> is accepted where Array<out String> is declared.
        return RuntimePermissionNonce(handler, permissions)
    }
}
