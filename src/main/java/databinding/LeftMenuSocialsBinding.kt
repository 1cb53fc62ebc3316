/*
 * Inflates the side-menu social block and returns its root and the four network link views, each
 * found once by id at inflation.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import ru.foodsoul.c7802.R

/** View binding of res/layout/left_menu_socials.xml: the social-network links under the side menu. */
class LeftMenuSocialsBinding private constructor(
    val root: View,
    val vk: View,
    val facebook: View,
    val instagram: View,
    val ok: View,
) {

    companion object {

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): LeftMenuSocialsBinding {
            val root = inflater.inflate(R.layout.left_menu_socials, parent, false)
            if (attachToParent) parent?.addView(root)
            // The layout must contain each of these ids, since every property is declared
            // non-null. Arguments follow the constructor's order: vk, facebook, instagram, ok.
            return LeftMenuSocialsBinding(
                root,
                root.findViewById(R.id.vk),
                root.findViewById(R.id.facebook),
                root.findViewById(R.id.instagram),
                root.findViewById(R.id.ok)
            )
        }
    }
}
