package permissionresult

import app.permission.PermissionChecks

/** Checks over permission statuses, as the legacy request names them. */
typealias PermissionUtils = PermissionChecks
