package permission

import permissionhandler.PermissionHandler

@Deprecated(message = "If you are using the status API, use PermissionRequest.send() sending a new request instead.")
class PermissionRequestFactoryImpl : PermissionRequestFactory {
    override fun create(
        handler: PermissionHandler,
        permissions: Array<String>
    ): PermissionRequest {
        val permissionRequest = PermissionRequestImpl(handler, permissions)

        return permissionRequest
    }
}
