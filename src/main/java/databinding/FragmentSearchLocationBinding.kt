/*
 * Typed holder for the address search screen's toolbar, search view and empty-state view, each
 * looked up once when inflate builds the binding. The private constructor leaves inflate as the
 * only way to get an instance.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui.locationsearch.SearchEmptyView
import app.ui.locationsearch.SearchLocationView
import com.foodsoul.presentation.base.view.toolbar.FSToolbar
import ru.foodsoul.c7802.R

/** View binding of res/layout/fragment_search_location.xml: the address search screen. */
class FragmentSearchLocationBinding private constructor(
    val root: View,
    val searchLocationToolbar: FSToolbar,
    val searchLocationView: SearchLocationView,
    val searchLocationEmptyView: SearchEmptyView,
) {

    companion object {

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentSearchLocationBinding {
            // Parent supplies the layout params while attaching is deferred to the next line,
            // which adds the root only on request.
            val root = inflater.inflate(R.layout.fragment_search_location, parent, false)
            if (attachToParent) parent?.addView(root)
            // Arguments follow the constructor order: toolbar, search view, empty view.
            return FragmentSearchLocationBinding(
                root,
                root.findViewById(R.id.searchLocationToolbar),
                root.findViewById(R.id.searchLocationView),
                root.findViewById(R.id.searchLocationEmptyView)
            )
        }
    }
}
