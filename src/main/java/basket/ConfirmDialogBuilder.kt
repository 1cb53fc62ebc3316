/*
 * Adds a cancel button with an empty listener to the given dialog list.
 */
package basket

import dialog.DialogList
import dialog.addCancelButton

internal object ConfirmDialogBuilder : (DialogList) -> Unit {
	override fun invoke(dialog: DialogList) {
		dialog.addCancelButton(
			listener = {}
		)
	}
}
