/*
 * Adds one cancel button, with a listener that does nothing, to the dialog.
 */
package basket

import dialog.DialogList
import dialog.addCancelButton

internal object EmptyDialogBuilder : (DialogList) -> Unit {
	override fun invoke(dialog: DialogList) {
		dialog.addCancelButton(
			listener = {}
		)
	}
}
