/*
 * Answers yes/no questions about the statuses of one permission request, each by a type check on
 * PermissionStatus and its Denied subtypes.
 */
package app.permission

import status.PermissionStatus

/** Checks over the statuses of a permission request (KPermissions' list extensions). */
object PermissionChecks {

    /**
     * An empty list gives true, because all() holds for no elements.
     */
    fun isAllGranted(results: List<PermissionStatus>): Boolean =
        results.all { it is PermissionStatus.Granted }

    fun isDenied(result: PermissionStatus): Boolean = result is PermissionStatus.Denied

    fun hasDenial(results: List<PermissionStatus>): Boolean =
        results.any(::isDenied)

    /**
     * Matches only the Permanently subtype. A plain Denied status counts for hasDenial but not
     * here.
     */
    fun hasPermanentDenial(results: List<PermissionStatus>): Boolean =
        results.any { it is PermissionStatus.Denied.Permanently }

    fun shouldShowRationale(results: List<PermissionStatus>): Boolean =
        results.any { it is PermissionStatus.Denied.ShouldShowRationale }
}
