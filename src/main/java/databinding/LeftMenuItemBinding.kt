/*
 * Inflates one side-menu row and returns its root with the icon, title and sum views, each looked
 * up once by id. A caller can then fill the row without searching the view tree again.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.foodsoul.presentation.base.view.base.BaseImageView
import ru.foodsoul.c7802.R

/** View binding of res/layout/left_menu_item.xml: one section row of the side menu. */
class LeftMenuItemBinding private constructor(
    val root: View,
    val icon: BaseImageView,
    val title: TextView,
    val sum: TextView,
) {

    companion object {

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): LeftMenuItemBinding {
            val root = inflater.inflate(R.layout.left_menu_item, parent, false)
            // A null parent leaves the row detached even when attachToParent is true, because the
            // add is skipped.
            if (attachToParent) parent?.addView(root)
            return LeftMenuItemBinding(
                root,
                root.findViewById(R.id.icon),
                root.findViewById(R.id.title),
                root.findViewById(R.id.sum)
            )
        }
    }
}
