/*
 * Builds and shows BottomDialog instances from activities, fragments and views, filling each
 * dialog's button list through a DialogList receiver lambda that calls addButton. createDialog and
 * createBottomDialog only build the dialog and leave showing it to the caller. The other builders
 * show the dialog at once through createAndShow or show. The select dialogs put a BottomPickerView
 * inside a dialog that has no buttons, and the picker's own callbacks dismiss that dialog.
 */
package app.android.ext

import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.ui.base.BaseActivity
import app.ui.widget.BottomPickerView
import com.foodsoul.presentation.base.bottomDialog.BottomDialog
import dialog.DialogList
import dialog.addButton
import base.InjectingFragment
import ru.foodsoul.c7802.R

/**
 * Returns the dialog without showing it. A hide button is added only when withHideButton is true,
 * labelled with hideTitle or the default hide string. Its click runs onHide if one is given.
 */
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

/**
 * Shows at once with the activity's fragment manager; init may be null, in which case no button
 * setup lambda is passed.
 */
fun BaseActivity.showDialog(
    contentView: View,
    init: (DialogList.() -> Unit)?
): BottomDialog = BottomDialog
    .createAndShow(contentView, supportFragmentManager, this, false, init)

/**
 * Uses childFragmentManager and viewLifecycleOwner, so the dialog belongs to this fragment's view
 * rather than the activity; a hide button is always added.
 */
fun InjectingFragment.showChildDialog(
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
    // Passing null for the buttons lambda leaves the dialog without buttons, so the picker's
    // callbacks are the only way these builders close it.
    val dialog = BottomDialog
        .newInstance(
            pickerView,
            this,
            true,
            null
        )
    // The first callback only dismisses; the second reports the chosen item to listener before
    // dismissing, so the listener runs while the dialog is still attached.
    pickerView.showPicker(items, currentItem, transform, {
        dialog.dismissDialog()
    }, {
        listener(it)
        dialog.dismissDialog()
    })
    // The picker is filled before show, so its items and current selection are in place when the
    // dialog appears.
    dialog.show(supportFragmentManager, "BottomDialog")
}

/**
 * Does nothing unless the view's context is itself a BaseActivity, because the safe cast yields
 * null and the call is skipped.
 */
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

/**
 * Same flow as showSelectDialog for plain strings, with no transform; currentItem may be null.
 */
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
    pickerView.showPicker(items, currentItem, {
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

/** Same as [createDialog]. */
fun BaseActivity.createBottomDialog(
    contentView: View,
    withHideButton: Boolean = true,
    removeTopLineMargin: Boolean = false
): BottomDialog = createDialog(contentView, withHideButton, removeTopLineMargin)

/** Shows a content view in a bottom dialog at once. */
object BottomDialogFactory {

    /** Tag of the select button of [create] with a button listener. */
    const val SELECT_BUTTON_TAG = "SelectButton"

    /**
     * Shows [contentView] over [activity]; with [onButtonClick], a select button (tag
     * [SELECT_BUTTON_TAG]) and the "Hide" button report their tags to it.
     */
    fun create(
        activity: FragmentActivity,
        contentView: View,
        onButtonClick: ((String?) -> Unit)? = null
    ): BottomDialog = BottomDialog.createAndShow(contentView, activity.supportFragmentManager, activity, false) {
        // The select button exists only when a callback is given, and it reports
        // SELECT_BUTTON_TAG.
        if (onButtonClick != null) {
            addButton(getStringRes(R.string.general_good), SELECT_BUTTON_TAG) { onButtonClick(SELECT_BUTTON_TAG) }
        }
        // The hide button reports null to onButtonClick, which lets the caller tell it apart from
        // the select button.
        addButton(getStringRes(R.string.general_hide), listener = { onButtonClick?.invoke(null) })
    }

    /** Shows [contentView] over [fragment] with a "Hide" button. */
    fun create(fragment: Fragment, contentView: View): BottomDialog = BottomDialog.createAndShow(
        contentView,
        fragment.childFragmentManager,
        fragment,
        false
    ) {
        // The hide button has no listener, so a click on it has no effect beyond what BottomDialog
        // itself does.
        addButton(getStringRes(R.string.general_hide), listener = null)
    }
}
