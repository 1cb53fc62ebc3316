package databinding

import android.view.View

/** View binding of res/layout/layout_progress.xml, included in screens that block their content while loading. */
class LayoutProgressBinding private constructor(val root: View) {

    companion object {
        fun bind(view: View): LayoutProgressBinding = LayoutProgressBinding(view)
    }
}
