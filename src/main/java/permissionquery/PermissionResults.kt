package permissionquery

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import permissionresult.PermissionResult
import status.PermissionStatus

/** Statuses of permissions granted or not at install, as below Android 6 (KPermissions' checkPermissionsStatus). */
object PermissionResults {

    fun fromPermissions(context: Context, permissions: List<String>): List<PermissionResult> = permissions.map {
        if (ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED) PermissionStatus.Granted(it)
        else PermissionStatus.Denied.Permanently(it)
    }
}
