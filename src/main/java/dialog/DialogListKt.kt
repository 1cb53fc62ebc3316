package dialog

import androidx.annotation.StringRes
import com.foodsoul.data.dto.DialogModel
import ext.ResourceUtils

fun DialogList.addCancelButton(
        dismissDialog: Boolean = true,
        listener: (() -> Unit)?
) {
    items.add(
        DialogModel(
            ResourceUtils.getString(android.R.string.cancel),
            null,
            listener,
            dismissDialog
        )
    )
}

fun DialogList.addButtonRes(
        @StringRes titleRes: Int,
        tag: String? = null,
        dismissDialog: Boolean = true,
        listener: (() -> Unit)?
) {
    items.add(
        DialogModel(
            ResourceUtils.getString(titleRes),
            tag,
            listener,
            dismissDialog
        )
    )
}

fun DialogList.addButton(
        title: String,
        tag: String? = null,
        dismissDialog: Boolean = true,
        listener: (() -> Unit)?
) {
    items.add(
        DialogModel(
            title,
            tag,
            listener,
            dismissDialog
        )
    )
}

fun DialogList.addOkButton(
        dismissDialog: Boolean = true,
        listener: (() -> Unit)?
) {
    items.add(
        DialogModel(
            ResourceUtils.getString(android.R.string.ok),
            null,
            listener,
            dismissDialog
        )
    )
}
