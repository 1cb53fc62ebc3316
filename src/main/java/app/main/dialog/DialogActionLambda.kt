package app.main.dialog

import android.content.Context
import com.foodsoul.presentation.feature.main.activity.MainActivity
import dialog.DialogList
import dialog.addOkButton

// Adds an OK button that runs the action with the activity as its context.
internal class DialogActionLambda(
        private val action: ((Context) -> Unit)?,
        private val activity: MainActivity
) : (DialogList) -> Unit {

    override fun invoke(dialog: DialogList) {
        // A null action still adds the button, and tapping it then does nothing.
        dialog.addOkButton { action?.invoke(activity) }
    }
}
