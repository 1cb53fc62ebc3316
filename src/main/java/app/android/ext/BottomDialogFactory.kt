package app.android.ext

import android.view.View
import activity.BaseActivity
import app.ui.widget.BottomPickerView
import com.foodsoul.presentation.base.bottomDialog.BottomDialog
import dialog.DialogList
import dialog.addButton
import fragment.BaseFragment2
import ru.foodsoul.c7802.R

fun BaseActivity.createDialog(
    contentView: View,
    withHideButton: Boolean = true,
    removeTopLineMargin: Boolean = false,
    hideTitle: String? = null,
    onHide: (() -> Unit)? = null
): BottomDialog = BottomDialog.newInstance(
    contentView,
    this,
    removeTopLineMargin,
    buttons = 
        {
            if (withHideButton) {
                addButton(
                    hideTitle ?: getStringRes(R.string.general_hide),
                    listener = { onHide?.invoke() }
                )
            }
        }
)

fun BaseActivity.showDialog(
    contentView: View,
    init: (DialogList.() -> Unit)?
): BottomDialog = BottomDialog
    .createAndShow(contentView, supportFragmentManager, this, false, init)

fun BaseFragment2.showChildDialog(
    contentView: View,
    hideTitle: String? = null,
    onHide: (() -> Unit)? = null
): BottomDialog = BottomDialog
    .createAndShow(
        contentView,
        childFragmentManager,
        viewLifecycleOwner,
        false,
        {
            addButton(
                hideTitle ?: getStringRes(R.string.general_hide),
                listener = { onHide?.invoke() }
            )
        }
    )

fun <T> BaseActivity.showSelectDialog(
    items: List<T>,
    currentItem: T,
    transform: (T) -> String,
    listener: (T) -> Unit
) {
    val pickerView = BottomPickerView(this)
    val dialog = BottomDialog
        .newInstance(
            pickerView,
            this,
            true,
            null
        )
    pickerView.showPicker(items, currentItem, transform, {
        dialog.dismissDialog()
    }, {
        listener(it)
        dialog.dismissDialog()
    })
    dialog.show(supportFragmentManager, "BottomDialog")
}

fun <T> View.showSelectDialogFromView(
    items: List<T>,
    currentItem: T,
    transform: (T) -> String,
    listener: (T) -> Unit
) {
    (context as? BaseActivity)?.showSelectDialog(
        items, currentItem, transform, listener
    )
}

fun BaseActivity.showStringSelectDialog(
    items: List<String>,
    currentItem: String?,
    listener: (String) -> Unit
) {
    val pickerView = BottomPickerView(this)
    val dialog = BottomDialog
        .newInstance(
            pickerView,
            this,
            true,
            null
        )
    pickerView.showStringPicker(items, currentItem, {
        dialog.dismissDialog()
    }, {
        listener(it)
        dialog.dismissDialog()
    })
    dialog.show(supportFragmentManager, "BottomDialog")
}

fun View.showStringSelectDialogFromView(
    items: List<String>,
    currentItem: String?,
    listener: (String) -> Unit
) {
    (context as? BaseActivity)?.showStringSelectDialog(
        items, currentItem, listener
    )
}
