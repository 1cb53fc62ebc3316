/*
 * A hand-written view binding that inflates fragment_address and exposes the root together with
 * its toolbar.
 */
package app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.foodsoul.presentation.base.view.toolbar.FSToolbar
import ru.foodsoul.c7802.R

/** View binding of res/layout/fragment_address.xml: the address form, whose root is the AddressView. */
class FragmentAddressBinding private constructor(
    val root: View,
    val toolbar: FSToolbar,
) {

    companion object {

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentAddressBinding {
            // Inflating with the parent but without attaching gives the root layout params from
            // that parent; it is added by hand only when asked.
            val root = inflater.inflate(R.layout.fragment_address, parent, false)
            if (attachToParent) parent?.addView(root)
            return FragmentAddressBinding(root, root.findViewById(R.id.toolbar))
        }
    }
}
