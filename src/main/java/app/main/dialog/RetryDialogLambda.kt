package app.main.dialog

import android.content.Context
import com.foodsoul.presentation.feature.main.activity.MainActivity
import dialog.DialogList
import dialog.addOkButton

internal class RetryDialogLambda(private val action: ((Context) -> Unit)?,
                                 private val activity: MainActivity) : (DialogList) -> Unit {

    override fun invoke(dialog: DialogList) {
        dialog.addOkButton { action?.invoke(activity) }
    }

}
