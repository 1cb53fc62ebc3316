/*
 * Inflates the side-menu header layout and returns its root together with the logo view, found
 * once by id.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.foodsoul.presentation.base.view.WebImageView
import ru.foodsoul.c7802.R

/** View binding of res/layout/left_menu_header.xml: the logo at the top of the side menu. */
class LeftMenuHeaderBinding private constructor(
    val root: View,
    val logotype: WebImageView,
) {

    companion object {

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): LeftMenuHeaderBinding {
            // Inflating unattached and adding the view afterwards keeps root the inflated view.
            // Attaching inside inflate would return the parent instead.
            val root = inflater.inflate(R.layout.left_menu_header, parent, false)
            if (attachToParent) parent?.addView(root)
            return LeftMenuHeaderBinding(root, root.findViewById(R.id.logotype))
        }
    }
}
