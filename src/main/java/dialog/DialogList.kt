/*
 * Holds the buttons of a list dialog in insertion order, along with its gravity, centred by
 * default, and its width.
 */
package dialog

import android.view.Gravity
import com.foodsoul.data.dto.DialogModel

class DialogList {
    val items: MutableList<DialogModel> = mutableListOf()
    var gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
    val width = DialogWidth.WIDTH_SMALL

    enum class DialogWidth {
        WIDTH_SMALL,
        WIDTH_BIG
    }
}
