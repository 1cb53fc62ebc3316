/*
 * Offers an app update from the store. With isForce, the dialog cannot be cancelled, the refresh
 * button leaves it open and no hide button exists, so going to the store is the only way forward.
 * Otherwise the dialog is cancelable, and a hide button with an empty action simply closes it.
 */
package dialog

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import com.crashlytics.CrashlyticsManager
import app.android.ext.ResourceUtils
import app.android.ext.createDialog
import ru.foodsoul.c7802.R

class UpdateDialog(context: Context,
                   message: String,
                   private val isForce: Boolean) {

    private val dialog: Dialog =
            context.createDialog(
                    message = message,
                    cancelable = !isForce) {
                addButton(ResourceUtils.getString(R.string.general_refresh), dismissDialog = !isForce) {
                    val packageName = context.getPackageName()
                    if (!packageName.isNullOrEmpty()) {
                        openPlayStore(context)
                    }
                }
                if (!isForce) addButton(ResourceUtils.getString(R.string.general_hide)) {}
            }

    /**
     * Resolves the message text from a resource ID before delegating to the primary constructor.
     */
    constructor(context: Context,
                messageResId: Int,
                isForce: Boolean) : this(context, ResourceUtils.getString(messageResId), isForce)

    fun show() {
        dialog.show()
    }

    /**
     * Opens the store listing for this app's package. If no activity can handle the view intent,
     * the exception is logged and a short toast is shown instead.
     */
    private fun openPlayStore(context: Context) {
        try {
            val url = "https://play.google.com/store/apps/details?id=" + context.getPackageName()
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setData(Uri.parse(url))
            context.startActivity(intent)
        } catch (exception: ActivityNotFoundException) {
            CrashlyticsManager.logThrowable(exception)
            Toast.makeText(context, R.string.error_not_found_application, Toast.LENGTH_SHORT)
                    .show()
        }

    }
}
