package colorpicker

import com.jaredrummler.android.colorpicker.ColorPickerDialogListener

/** The colour picker dialog's listener, with its dismissal reported as a cancel. */
interface ColorDialogListener : ColorPickerDialogListener {

    fun onColorDialogCancel(dialogId: Int)

    override fun onDialogDismissed(dialogId: Int) = onColorDialogCancel(dialogId)
}
