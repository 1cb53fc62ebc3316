package app.permission

import androidx.fragment.app.Fragment
import app.permission2.PermissionRequest

/** Builds the runtime permission request of a screen: `PermissionBuilder.create(this, CAMERA).build()`. */
class PermissionBuilder private constructor(
    private val fragment: Fragment,
    private val permissions: Array<out String>
) {

    fun build(): PermissionRequest = FragmentPermissionRequest(fragment, permissions)

    companion object {
        fun create(fragment: Fragment, vararg permissions: String): PermissionBuilder = PermissionBuilder(fragment, permissions)
    }
}
