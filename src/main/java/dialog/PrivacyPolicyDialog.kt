/*
 * Modal prompt to read or accept the privacy policy. The read button opens the documents URL and
 * leaves the dialog open. The agree button records acceptance in PolicyPrefs and closes the dialog
 * through the default dismiss flag.
 */
package dialog

import android.app.Dialog
import android.content.Context
import app.android.ext.ResourceUtils
import app.android.ext.createDialog
import app.android.ext.openUrl
import app.prefs.LocationPrefs
import app.prefs.PolicyPrefs
import ru.foodsoul.c7802.R

class PrivacyPolicyDialog(context: Context,
                    message: String,
                    cancelable: Boolean) {
    private var shown = false
    private val dialog: Dialog

    init {
        dialog = context.createDialog(message = message, cancelable = cancelable) {
            addButton(ResourceUtils.getString(R.string.politic_privacy_read), dismissDialog = false) {
                openUrl(context, LocationPrefs.instance.documentsUrl, true)
                shown = false
            }
            addButton(ResourceUtils.getString(R.string.politic_privacy_agree)) {
                PolicyPrefs.instance.accept()
                shown = false
            }
        }
    }

    fun show() {
        dialog.show()
        shown = true
    }

    fun dismiss() {
        // Dismissing only while showing avoids acting on a dialog that was never shown or is
        // already closed.
        if (dialog.isShowing()) {
            dialog.dismiss()
        }
    }
}
