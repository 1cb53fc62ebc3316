package permissionhandler

/** Asks the user for runtime permissions and passes the answer (permission → granted) to [onAnswer]. */
interface PermissionHandler {
    fun requestPermissions(permissions: Array<String>, onAnswer: (Map<String, Boolean>) -> Unit)
}
