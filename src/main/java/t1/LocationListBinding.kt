/*
 * Inflates the location_list layout and keeps its root with the toolbar and location list view,
 * found by id, so callers need not look them up.
 */
package t1

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.location.LocationListView
import com.foodsoul.presentation.base.view.toolbar.FSToolbar
import ru.foodsoul.c7802.R

/** View binding of res/layout/location_list.xml: the district or pickup point picker. */
class LocationListBinding private constructor(
    val root: View,
    val locationListToolbar: FSToolbar,
    val locationListView: LocationListView,
) {

    companion object {

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): LocationListBinding {
            // Inflating unattached and then adding the root by hand means root is the inflated
            // view whatever attachToParent is.
            val root = inflater.inflate(R.layout.location_list, parent, false)
            if (attachToParent) parent?.addView(root)
            return LocationListBinding(root, root.findViewById(R.id.locationListToolbar), root.findViewById(R.id.locationListView))
        }
    }
}
