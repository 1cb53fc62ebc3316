/*
 * Adds a cancel button with an empty action to any list dialog passed in.
 */
package app.developer.settings

import dialog.DialogList
import dialog.addCancelButton

internal object DialogConfigurer : (DialogList) -> Unit {
    override fun invoke(dialog: DialogList) = configure(dialog)

    private fun configure(dialog: DialogList) {
        dialog.addCancelButton {}
    }
}
