/*
 * Extension builders that append one DialogModel per call to DialogList.items, so buttons appear
 * in the order the calls are made. Every builder passes the title, tag, listener and dismiss flag
 * to DialogModel in the same positional order. The named shortcuts only choose a string resource
 * and then delegate to addButtonRes.
 */
package dialog

import androidx.annotation.StringRes
import com.foodsoul.data.dto.DialogModel
import app.android.ext.ResourceUtils
import ru.foodsoul.c7802.R

/**
 * Uses the platform's localized cancel text and no tag; dismissDialog defaults to true.
 */
fun DialogList.addCancelButton(
        dismissDialog: Boolean = true,
        listener: (() -> Unit)?
) {
    items.add(
        DialogModel(
            ResourceUtils.getString(android.R.string.cancel),
            null,
            listener,
            dismissDialog
        )
    )
}

/**
 * The title is looked up through ResourceUtils when this is called, not when the button is shown.
 */
fun DialogList.addButtonRes(
        @StringRes titleRes: Int,
        tag: String? = null,
        dismissDialog: Boolean = true,
        addAction: (() -> Unit)?
) {
    items.add(
        DialogModel(
            ResourceUtils.getString(titleRes),
            tag,
            addAction,
            dismissDialog
        )
    )
}

/**
 * Takes a ready string, so no resource lookup happens.
 */
fun DialogList.addButton(
        title: String,
        tag: String? = null,
        dismissDialog: Boolean = true,
        listener: (() -> Unit)?
) {
    items.add(
        DialogModel(
            title,
            tag,
            listener,
            dismissDialog
        )
    )
}

fun DialogList.addOkButton(
        dismissDialog: Boolean = true,
        listener: (() -> Unit)?
) {
    items.add(
        DialogModel(
            ResourceUtils.getString(android.R.string.ok),
            null,
            listener,
            dismissDialog
        )
    )
}

/** "OK" button that closes the dialog and then runs [addAction]. */
fun DialogList.addDismissButton(
        dismissDialog: Boolean = true,
        addAction: (() -> Unit)?
) = addButtonRes(R.string.general_good, null, dismissDialog, addAction)

/**
 * The close, yes and back variants differ only in the app string resource they pass on.
 */
fun DialogList.addCloseButton(
        dismissDialog: Boolean = true,
        listener: (() -> Unit)?
) = addButtonRes(R.string.general_close, null, dismissDialog, listener)

fun DialogList.addPositiveButton(
        dismissDialog: Boolean = true,
        listener: (() -> Unit)?
) = addButtonRes(R.string.general_yes, null, dismissDialog, listener)

fun DialogList.addBackButton(
        dismissDialog: Boolean = true,
        listener: (() -> Unit)?
) = addButtonRes(R.string.general_back, null, dismissDialog, listener)

/** "Complain" option of a review. */
fun DialogList.addComplainButton(
        listener: (() -> Unit)?
) = addButtonRes(R.string.feedback_complain, null, true, listener)
