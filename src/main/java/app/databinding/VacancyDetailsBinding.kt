/*
 * A view binding for vacancy_details that inflates the layout once and hands out its toolbar,
 * image, details container, apply link and the progress layout.
 */
package app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.foodsoul.presentation.base.view.WebImageView
import com.foodsoul.presentation.base.view.toolbar.FSToolbar
import databinding.LayoutProgressBinding
import ru.foodsoul.c7802.R

/** View binding of res/layout/vacancy_details.xml: the vacancy's picture, its details card and the link to apply. */
class VacancyDetailsBinding private constructor(
    val root: View,
    val vacancyDetailsToolbar: FSToolbar,
    val vacancyDetailsImage: WebImageView,
    val vacancyDetailsContainer: LinearLayout,
    val vacancyDetailsLink: View,
    val vacancyDetailsProgress: LayoutProgressBinding,
) {

    companion object {

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): VacancyDetailsBinding {
            // The parent only supplies layout params here; the root is attached by hand below, and
            // only when attachToParent is true.
            val root = inflater.inflate(R.layout.vacancy_details, parent, false)
            if (attachToParent) parent?.addView(root)
            // Each id must exist in vacancy_details. The progress block is an included layout, so
            // it is wrapped through LayoutProgressBinding.bind instead of a single view.
            return VacancyDetailsBinding(
                root,
                root.findViewById(R.id.vacancy_details_toolbar),
                root.findViewById(R.id.vacancy_details_image),
                root.findViewById(R.id.vacancy_details_container),
                root.findViewById(R.id.vacancy_details_link),
                LayoutProgressBinding.bind(root.findViewById(R.id.vacancy_details_progress))
            )
        }
    }
}
