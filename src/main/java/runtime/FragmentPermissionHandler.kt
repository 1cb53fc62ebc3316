package runtime

import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import permissionhandler.PermissionHandler

/** Asks for runtime permissions from [fragment]; made while the screen is being created (it registers for the answer). */
class FragmentPermissionHandler(fragment: Fragment) : PermissionHandler {

    private var onAnswer: (Map<String, Boolean>) -> Unit = {}

    private val launcher = fragment.registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { onAnswer(it) }

    override fun requestPermissions(permissions: Array<String>, onAnswer: (Map<String, Boolean>) -> Unit) {
        this.onAnswer = onAnswer
        launcher.launch(permissions)
    }
}
