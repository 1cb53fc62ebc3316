package permission2

import androidx.fragment.app.Fragment
import app.permission2.PermissionRequest
import runtime.FragmentPermissionHandler
import runtime.RuntimeHandlerProvider

/** Builds a runtime permission request: `PermissionBuilder.create(this, CAMERA).build()`. */
interface PermissionBuilder {

    fun withRuntimeHandlerProvider(runtimeHandlerProvider: RuntimeHandlerProvider): PermissionBuilder

    fun build(): PermissionRequest

    companion object {
        /** The builder of [fragment]'s request; call it while the screen is being created. */
        fun create(fragment: Fragment, vararg permissions: String): PermissionBuilder {
            val handler = FragmentPermissionHandler(fragment)
            return ActivityPermissionBuilder(fragment.requireActivity())
                .withPermissions(permissions.first(), *permissions.drop(1).toTypedArray())
                .withRuntimeHandlerProvider { handler }
        }
    }
}
