package app.dialogs

import dialog.DialogList
import dialog.addBackButton

/**
 * Usable directly as a (DialogList) -> Unit callback; invoke only delegates to showDialog.
 */
internal object ShowDialogAction : (DialogList) -> Unit
{
    fun showDialog(dialog: DialogList)
    {
        // Кнопка «назад» с флагом по умолчанию и пустым действием
        dialog.addBackButton { }
    }

    override fun invoke(dialog: DialogList)
    {
        showDialog(dialog)
    }
}
