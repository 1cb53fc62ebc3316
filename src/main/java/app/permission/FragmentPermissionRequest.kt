package app.permission

import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.permission2.BasePermissionRequest
import app.permission2.PermissionRequest.PermissionResultListener
import android.content.pm.PackageManager
import status.PermissionStatus

/**
 * Runtime permissions asked from a screen: [results] tells their state now, [requestResults] asks the user for
 * them and passes the answer to the listeners. Made while the screen is being created (it registers for the answer).
 */
class FragmentPermissionRequest(
    private val fragment: Fragment,
    private val permissions: Array<out String>
) : BasePermissionRequest() {

    private val launcher = fragment.registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { answer ->
        val statuses = permissions.map { permission ->
            when {
                answer[permission] == true || isGranted(permission) -> PermissionStatus.Granted(permission)
                fragment.shouldShowRequestPermissionRationale(permission) -> PermissionStatus.Denied.ShouldShowRationale(permission)
                else -> PermissionStatus.Denied.Permanently(permission)
            }
        }
        listeners.forEach { it.onResult(statuses) }
    }

    override val results: List<PermissionStatus>
        get() = permissions.map { permission ->
            when {
                isGranted(permission) -> PermissionStatus.Granted(permission)
                fragment.shouldShowRequestPermissionRationale(permission) -> PermissionStatus.Denied.ShouldShowRationale(permission)
                else -> PermissionStatus.RequestRequired(permission)
            }
        }

    /** Same as [requestResults]. */
    override fun clearResults() = requestResults()

    override fun onResult(listener: (List<PermissionStatus>) -> Unit) {
        listeners.clear()
        addListener(object : PermissionResultListener {
            override fun onResult(results: List<PermissionStatus>) = listener(results)
        })
    }

    override fun requestResults() {
        launcher.launch(arrayOf(*permissions))
    }

    private fun isGranted(permission: String): Boolean =
        ContextCompat.checkSelfPermission(fragment.requireContext(), permission) == PackageManager.PERMISSION_GRANTED
}
