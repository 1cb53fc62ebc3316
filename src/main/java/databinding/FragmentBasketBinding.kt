/*
 * Typed holder for the basket layout's root and its empty-state view, built only through inflate.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.foodsoul.presentation.feature.basket.view.BasketEmptyView
import ru.foodsoul.c7802.R

/** View binding of res/layout/fragment_basket.xml: the basket screen. */
class FragmentBasketBinding private constructor(
    val root: View,
    val basketEmptyNotify: BasketEmptyView,
) {

    companion object {

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentBasketBinding {
            // As in the other bindings, the root is added to parent only when attachToParent is
            // set and parent is not null.
            val root = inflater.inflate(R.layout.fragment_basket, parent, false)
            if (attachToParent) parent?.addView(root)
            return FragmentBasketBinding(root, root.findViewById(R.id.basket_empty_notify))
        }
    }
}
