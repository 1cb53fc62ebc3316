package status

/** The state of one runtime permission: granted, denied (for good, or with a rationale to show), or not asked yet. */
sealed class PermissionStatus(val permission: String) {

    fun permissionName(): String = permission

    class Granted(permission: String) : PermissionStatus(permission)

    sealed class Denied(permission: String) : PermissionStatus(permission) {

        class Permanently(permission: String) : Denied(permission)

        class ShouldShowRationale(permission: String) : Denied(permission)
    }

    class RequestRequired(permission: String) : PermissionStatus(permission)
}
