package permissionresult

import status.PermissionStatus

/** The status of one permission, as the legacy request names it. */
typealias PermissionResult = PermissionStatus
