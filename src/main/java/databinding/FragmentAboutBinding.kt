package databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import about.AboutView
import ru.foodsoul.c7802.R

/** View binding of res/layout/fragment_about.xml: the about screen, whose root (id lifecycleObserver) is also its presenter. */
class FragmentAboutBinding private constructor(
    val root: AboutView,
    val lifecycleObserver: AboutView,
) {

    companion object {

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentAboutBinding {
            val root = inflater.inflate(R.layout.fragment_about, parent, false) as AboutView
            if (attachToParent) parent?.addView(root)
            return FragmentAboutBinding(root, root)
        }
    }
}
