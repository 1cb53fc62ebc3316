package permission

import androidx.fragment.app.Fragment
import app.permission.PermissionBuilder

/** The permission request builder of this screen. */
fun Fragment.permissionsBuilder(vararg permissions: String): PermissionBuilder = PermissionBuilder.create(this, *permissions)
