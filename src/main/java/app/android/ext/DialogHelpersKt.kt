package app.android.ext

import android.content.Context
import android.view.View
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.foodsoul.presentation.base.bottomDialog.BottomDialog
import dialog.DialogList
import dialog.addButton
import dialog.addCancelButton
import dialog.addOkButton
import ru.foodsoul.c7802.R

/*
 * The other call forms of the centered dialogs of DialogExtKt: Fragment receivers, nullable Context
 * receivers (Fragment.context), resource-id titles and the receiver-as-argument forms.
 */

/** Titles of the single-time dialogs on screen now. */
private val shownSingleTimeTitles = mutableListOf<String>()

fun showAlertDialog(context: Context, message: String, init: DialogList.() -> Unit) =
    context.showDialog(message = message, init = init)

/** Dialog titled [titleRes] that is not shown a second time while one with the same title is on screen. */
fun Context?.showSingleTimeDialog(@StringRes titleRes: Int? = null, init: DialogList.() -> Unit) {
    val context = this ?: return
    val title = titleRes?.let { ResourceUtils.getString(it) } ?: ""
    if (shownSingleTimeTitles.contains(title)) return
    val dialog = context.createTitleDialog(title = title, init = init)
    dialog.setOnDismissListener { shownSingleTimeTitles.remove(title) }
    dialog.show()
    shownSingleTimeTitles.add(title)
}

@JvmName("showSingleTimeDialogFor")
fun showSingleTimeDialog(context: Context?, @StringRes titleRes: Int? = null, init: DialogList.() -> Unit) =
    context.showSingleTimeDialog(titleRes, init)

fun Context.showDialog(@StringRes titleId: Int, init: (DialogList.() -> Unit)? = null) =
    showDialog(title = ResourceUtils.getString(titleId), init = init)

fun Fragment.showDialog(@StringRes titleId: Int, init: (DialogList.() -> Unit)? = null) {
    context?.showDialog(titleId, init)
}

fun Fragment.showDialog(title: String?, init: (DialogList.() -> Unit)? = null) {
    context?.showDialog(title = title, init = init)
}

@JvmName("showDialogOf")
fun showDialog(fragment: Fragment, @StringRes titleId: Int, init: (DialogList.() -> Unit)? = null) =
    fragment.showDialog(titleId, init)

fun Fragment.showDialogTitled(title: String, message: String, init: DialogList.() -> Unit) {
    context?.showDialog(title, message, init = init)
}

fun Fragment.showDialogText(message: String?, init: DialogList.() -> Unit) {
    context?.showDialog(message = message, init = init)
}

fun Fragment.showDialogFor(@StringRes titleId: Int, init: DialogList.() -> Unit) = showDialog(titleId, init)

fun Fragment.showAttentionText(message: String?, init: (DialogList.() -> Unit)? = null) {
    context?.showAttentionText(message, init = init)
}

@JvmName("showAttentionTextOf")
fun showAttentionTextFor(
    fragment: Fragment,
    message: String?,
    cancelable: Boolean = true,
    init: (DialogList.() -> Unit)? = null
) {
    fragment.context?.showAttentionText(message, cancelable, init)
}

fun Context?.showAttention(@StringRes messageRes: Int, init: DialogList.() -> Unit) {
    this?.showAttentionDialog(messageRes, init = init)
}

fun Fragment.showAttention(@StringRes messageRes: Int, init: DialogList.() -> Unit) =
    context.showAttention(messageRes, init)

fun Context?.showContextDialog(@StringRes messageRes: Int, init: DialogList.() -> Unit) =
    showAttention(messageRes, init)

fun Context?.showErrorDialog(@StringRes messageRes: Int, init: DialogList.() -> Unit) =
    showAttention(messageRes, init)

fun Fragment.showErrorDialog(title: String, init: DialogList.() -> Unit) {
    context?.showDialog(title = title, init = init)
}

/** "Attention" dialog whose buttons are added by [init] with the list as its argument. */
fun Context.showAttentionMessage(
    message: String?,
    cancelable: Boolean = true,
    init: (DialogList) -> Unit
) = showAttentionText(message, cancelable, init)

fun Context.showAttentionResDialog(@StringRes messageRes: Int, init: (DialogList) -> Unit) =
    showAttentionDialog(messageRes, init = init)

fun Fragment.showMessageDialog(@StringRes messageRes: Int, init: (DialogList.() -> Unit)? = null) {
    context?.showMessageDialog(messageRes, init = init)
}

fun Context?.showMessageDialog(message: String?, init: (DialogList.() -> Unit)? = null) {
    this?.showAttentionText(message, init = init)
}

/** "Attention" message with an OK button that runs [onClose]. */
fun Fragment.showMessage(message: String?, onClose: (() -> Unit)? = null) {
    context?.showAttentionText(message) { addOkButton(listener = onClose) }
}

fun Fragment.showResMessage(@StringRes messageRes: Int, onClose: (() -> Unit)? = null) =
    showMessage(ResourceUtils.getString(messageRes), onClose)

/** The shop takes no orders now: the "shop closed" dialog with its schedule button. */
fun Context.showOrderBlockedDialog() = showShopClosedDialog()

fun Fragment.showUnavailableDialog() {
    context?.showShopClosedDialog()
}

fun Fragment.showShopClosedDialog(@StringRes messageRes: Int? = null) {
    context?.showShopClosedDialog(messageRes)
}

/** The shop is closed for one way of getting the order, but a pre-order can be placed. */
fun Fragment.showPreOrderDialog(@StringRes messageRes: Int) {
    context?.showAttentionDialog(messageRes) { addOkButton { } }
}

/** Same as [createMessageDialog]. */
fun Context.createDialog(
    title: String? = null,
    message: String? = null,
    cancelable: Boolean = true,
    init: (DialogList.() -> Unit)? = null
): AlertDialog = createMessageDialog(title, message, cancelable, null, init)

/** Dialog around [view] with OK (runs [positiveAction]) and Cancel buttons. */
fun Context?.createDialog(view: View, positiveAction: () -> Unit): AlertDialog =
    requireNotNull(this).createTitleDialog(customContainer = view) {
        addOkButton(listener = positiveAction)
        addCancelButton { }
    }

/** Puts [contentView] in a bottom dialog of this fragment, with a "Hide" button. */
fun Fragment.showBottomDialog(contentView: View): BottomDialog = BottomDialog
    .createAndShow(contentView, childFragmentManager, viewLifecycleOwner, false) {
        addButton(getStringRes(R.string.general_hide), listener = null)
    }
