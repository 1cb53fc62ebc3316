package app.dialog

import androidx.fragment.app.FragmentManager
import dialog.ImageFullScreenDialog

class UrlDialogLauncher(
    private val fragmentManager: FragmentManager,
    url: String,
    fullscreen: Boolean = true
) {

    /**
     * The dialog is built once with the launcher, so every show() call presents this same instance
     * with the given url and fullscreen flag.
     */
    private val dialog = ImageFullScreenDialog.newInstance(
        url,
        fullscreen
    )

    fun show() {
        dialog.show(fragmentManager, ImageFullScreenDialog.tag)
    }
}
