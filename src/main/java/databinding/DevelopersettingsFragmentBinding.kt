/*
 * Holds typed references to the views of the developer settings layout, all looked up once in
 * inflate. The progress overlay is wrapped in its own nested binding that exposes only its root.
 * The constructor is private, so instances come only from inflate.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.foodsoul.presentation.base.view.titlelist.TitleListView
import com.foodsoul.presentation.base.view.toolbar.FSToolbar
import ru.foodsoul.c7802.R

/** View binding of res/layout/developersettings_fragment.xml: the developer settings screen. */
class DevelopersettingsFragmentBinding private constructor(
    val root: View,
    val developerToolbar: FSToolbar,
    val developerContainer: TitleListView,
    val developerProgress: DeveloperProgressBinding,
    val developerReset: View,
    val developerSave: View,
) {

    /** The included res/layout/developer_progress.xml: the overlay shown while saving. */
    class DeveloperProgressBinding(val root: View)

    companion object {

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): DevelopersettingsFragmentBinding {
            // Inflating with attach set to false still takes layout params from parent when parent
            // is given. The root is then added by hand only if attachToParent is set; with a null
            // parent nothing is attached.
            val root = inflater.inflate(R.layout.developersettings_fragment, parent, false)
            if (attachToParent) parent?.addView(root)
            // Arguments follow the constructor order: toolbar, container, progress, reset, save.
            return DevelopersettingsFragmentBinding(
                root,
                root.findViewById(R.id.developerToolbar),
                root.findViewById(R.id.developerContainer),
                DeveloperProgressBinding(root.findViewById(R.id.developerProgress)),
                root.findViewById(R.id.developerReset),
                root.findViewById(R.id.developerSave),
            )
        }
    }
}
